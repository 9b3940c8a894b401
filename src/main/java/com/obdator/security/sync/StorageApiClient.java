package com.obdator.security.sync;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.security.Logger;

/**
 * Provides access to the cloud storage API via direct REST queries.
 */
public class StorageApiClient {

    private RequestCredentials session = null;

    /**
     * c may be null. Host, device info and authorization then fall back to "".
     */
    public StorageApiClient(RequestCredentials c) {
        this.session = c;
    }

    /**
     * The account ID is used as the URL host name.
     */
    private String getHost() {
        return session == null ? "" : session.getAccountId();
    }

    private String getDeviceInfo() {
        return session == null ? "" : session.getDeviceInfo();
    }

    private String getAuthorization() {
        return session == null ? "" : session.getAuthorization();
    }

    private void authorize(HttpUriRequest request) {
        SkyAuthClient.addHeaders(request, session);
    }

    private String makeUrl(String path) {
        try {
            return SkyAuthClient.makeUri(getHost(), path).toURL().toString().replace("%3F", "?");
        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

   /*
    * HTTP Rest endpoint calls
    */

    private JSONObject getJson(String pathOrUrl) {
        return requestJson(pathOrUrl, false);
    }

    private JSONObject requestJson(String pathOrUrl, boolean isUrl) {
        try {
            String url = (isUrl ? pathOrUrl : makeUrl(pathOrUrl));
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("Content-type", "application/json");
            authorize(httpGet);
            HttpResponse resp = executeExpecting(httpGet, HttpStatus.SC_OK);
            if (null != resp) {
                String jsonString = SkyAuthClient.readStreamToString(resp.getEntity().getContent());
                if (null != jsonString && 0 < jsonString.length()) {
                    return new JSONObject(jsonString);
                }
            }
            // executeExpecting yields null for any status but 200. That case, like an empty body,
            // gives an empty object, so callers cannot tell a failure from no data.
            return new JSONObject();

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

   /*
    * Storage API External Interface
    */

    /**
     * Displays details for the account.
     *
     * @return - JSON
     */
    public JSONObject getAccountDetails() {
        return getJson("/Account/Details");
    }

    /**
     * Get the path of the item.
     *
     * @return - JSON
     */
    public JSONObject getItemHierarchy(String containerId, String itemId) {
        String resourcePath = String.format("/ItemHierarchy?containerId=guid'%s'&itemId=guid'%s'&$select=ID,ParentID,Name",
                containerId, itemId);
        return getJson(resourcePath);
    }

    /**
     * Lists the storage containers.
     *
     * @return - JSON
     */
    public JSONObject listStorageContainers() {
        return getJson("/StorageContainers?$select=ID,Name,Type,MegabytesUsed,CreatedUtc,RootID,Attributes&$expand=Attributes");
    }

    /**
     * Lists the children of a folder, or the next page after prev.
     *
     * @param prev        - result of the last call.
     * @param containerId
     * @param folderId
     * @return - new result, or null if there is no next page.
     */
    public JSONObject listChildren(String containerId, String folderId, JSONObject prev) throws JSONException, IOException, URISyntaxException {
        JSONObject result = null;
        if (null == prev) {
            String resourcePath = "/Items(ContainerID=guid'" + containerId + "',ID=guid'" + folderId + "')/Children?"
                    + "$select=ID,ParentID,Name,Type,Size,Hash,Generation,LastModifiedUtc";
            result = getJson(resourcePath);

        } else {
            // The server's "__next" link is followed as a full URL, upgraded from http to https.
            // No link means no more pages, and the null returned then ends the paging loops in
            // resolvePath. A prev without "d" throws JSONException.
            String nextPath = prev.getJSONObject("d").optString("__next", "");
            if (0 < nextPath.length()) {
                String nextUrl = nextPath.replace("http://", "https://");
                result = requestJson(nextUrl, true);
            }
        }
        return result;
    }

    /**
     * Extracts result array from JSON object.
     *
     * @param jsonObject
     * @return
     */
    public JSONArray getResults(JSONObject jsonObject) {
        JSONArray results;
        try {
            // Any failure, including a null object or a missing "d" or "results", yields an empty
            // array. Paging loops can therefore pass the null from listChildren straight in.
            results = jsonObject.getJSONObject("d").getJSONArray("results");

        } catch (Exception e) {
            results = new JSONArray();
        }
        return results;
    }

    /**
     * Get information about specific file or folder.
     *
     * @param containerId
     * @param itemId
     * @return
     */
    public JSONObject getItem(String containerId, String itemId) {
        String resourcePath = "/Items(ContainerID=guid'" + containerId + "',ID=guid'" + itemId + "')?$select=ID,ParentID,Name,Type,Size,Hash,Generation,LastModifiedUtc";
        return getJson(resourcePath);
    }

    /**
     * Get a list of changes since the given generation.
     *
     * @param containerId
     * @param generation  sync generation; negative values are sent as 0.
     * @return changes, or null on failure.
     */
    public JSONObject downloadChanges(String containerId, long generation) {
        try {
            String resourcePath = "/Sync/DownloadChanges";
            HttpPost httpPost = new HttpPost(makeUrl(resourcePath));
            String params = "{\r\n" +
                    "\"__sync\":\r\n" +
                    "{\r\n" +
                    "\"generation\": " + (generation < 0 ? 0 : generation) + ",\r\n" +
                    "\"storageContainerId\": " + JSONObject.quote(containerId) + "\r\n" +
                    "}\r\n" +
                    "}";
            StringEntity reqEntity = new StringEntity(params, "UTF-8");
            reqEntity.setContentType("application/json");
            httpPost.setEntity(reqEntity);
            authorize(httpPost);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Accept-Charset", "utf-8");

            HttpResponse resp = executeExpecting(httpPost, HttpStatus.SC_OK);
            // Returns null on any status but 200. A body that is not JSON throws JSONException
            // through sneakyThrow.
            return (null != resp ? new JSONObject(SkyAuthClient.readStreamToString(resp.getEntity().getContent())) : null);

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

    private HttpResponse executeExpecting(final HttpUriRequest request, int status) {
        HttpResponse response;
        try {
            response = SkyAuthClient.executeWithRetry(request, session);
        } catch (IOException e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
        // Only the exact status counts. Any other code, including other 2xx codes, is reported as
        // null and the response is dropped.
        return (null == response || (response.getStatusLine().getStatusCode() != status)) ? null : response;
    }

    /**
     * Create a folder in Storage Container.
     *
     * @param containerId
     * @param folderId
     * @param name        - folder name
     * @return new folder info
     */
    public JSONObject createFolder(String containerId, String folderId, String name) {
        return createItem(containerId, folderId, name, "Container");
    }

    private JSONObject createItem(String containerId, String folderId, String name, String type) {
        try {
            String resourcePath = "/Items(ContainerID=guid'" + containerId + "',ID=guid'" + folderId + "')/Children";
            HttpPost httpPost = new HttpPost(makeUrl(resourcePath));
            String params = "{\r\n" +
                    "\"Name\": " + JSONObject.quote(name) + ",\r\n" +
                    "\"Type\": " + JSONObject.quote(type) + "\r\n" +
                    "}";

            StringEntity reqEntity = new StringEntity(params, "UTF-8");
            reqEntity.setContentType("application/json");
            httpPost.setEntity(reqEntity);
            authorize(httpPost);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Accept-Charset", "utf-8");
            // The server answers a created item with 201. Anything else returns null.
            HttpResponse resp = executeExpecting(httpPost, HttpStatus.SC_CREATED);
            return null != resp ? new JSONObject(SkyAuthClient.readStreamToString(resp.getEntity().getContent())) : null;

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

    /**
     * Delete the specified item.
     *
     * @param containerId
     * @param fileId
     * @return - true if the item was deleted
     */
    public boolean deleteItem(String containerId, String fileId) {
        String resourcePath = "/Items(ContainerID=guid'" + containerId + "',ID=guid'" + fileId + "')";
        HttpDelete delete = new HttpDelete(makeUrl(resourcePath));
        authorize(delete);
        // Deletion succeeds only on 204 No Content.
        return null != executeExpecting(delete, HttpStatus.SC_NO_CONTENT);
    }

    /**
     * Create a new StorageContainer.
     *
     * @param name - storage container name
     * @param type - storage container type
     * @return - new container info
     */
    public JSONObject createContainer(String name, String type) {
        try {
            String resourcePath = "/StorageContainers";
            HttpPost httpPost = new HttpPost(makeUrl(resourcePath));
            String params = "{\r\n" +
                    "\"Name\": " + JSONObject.quote(name) + ",\r\n" +
                    "\"Type\": " + JSONObject.quote(type) + "\r\n" +
                    "}";
            StringEntity reqEntity = new StringEntity(params, "UTF-8");
            reqEntity.setContentType("application/json");
            httpPost.setEntity(reqEntity);
            authorize(httpPost);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Accept-Charset", "utf-8");

            HttpResponse resp = executeExpecting(httpPost, HttpStatus.SC_CREATED);
            return (null != resp ? new JSONObject(SkyAuthClient.readStreamToString(resp.getEntity().getContent())) : null);

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

    /**
     * Change the name of Storage Container
     *
     * @param containerId
     * @param newName     - new name of the Storage Container
     * @return - operation status
     */
    public boolean renameContainer(String containerId, String newName) {
        try {
            String resourcePath = "/StorageContainers(guid'" + containerId + "')";
            String params = "{\r\n" +
                    "\"Name\": " + JSONObject.quote(newName) + "\r\n" +
                    "}";
            StringEntity reqEntity = new StringEntity(params, "UTF-8");
            reqEntity.setContentType("application/json");

            HttpPut putRequest = new HttpPut(makeUrl(resourcePath));
            putRequest.setEntity(reqEntity);
            authorize(putRequest);
            // Rename succeeds only on 204. The body carries only the new name.
            return null != executeExpecting(putRequest, HttpStatus.SC_NO_CONTENT);

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

    /**
     * Uploads a file to cloud storage.
     *
     * @param containerId
     * @param dstPath     - cloud item ID of the target file
     * @param srcPath     - local path of the file to upload
     * @param listener    - a listener to report progress to.
     * @param hash        - optional pre-calculated hash
     * @return boolean - operation status
     */
    public boolean uploadFile(String containerId, String dstPath, String srcPath, TransferListener listener, String hash) {
        final StringBuilder s = new StringBuilder();
        String resourcePath = "/FileStream?ContainerID=guid'" + containerId + "'&ItemID=guid'" + dstPath + "'";
        File src = new File(srcPath);

        // The If-None-Match value is "size;hash" in quotes, so a 1024-byte file sends
        // "\"1024;<hash>\"". Passing hash skips computing it from the file.
        String revHash = (hash == null) ? FileUtils.getMd5Hash(src) : hash;
        s.append("\"");
        s.append(src.length());
        s.append(";");
        s.append(revHash);
        s.append("\"");
        HttpPut httpPut = new HttpPut(makeUrl(resourcePath));
        // Building the entity reports progress 0 of the file size before the request is sent.
        ProgressFileEntity fileReqEntity = new ProgressFileEntity(src, "application/octet-stream", listener);
        httpPut.setEntity(fileReqEntity);
        authorize(httpPut);
        httpPut.setHeader("Content-Type", "application/octet-stream");
        httpPut.setHeader("If-None-Match", s.toString());

        // No response, or any status besides 200 and 412, is a failure.
        HttpResponse resp;
        try {
            resp = SkyAuthClient.executeWithRetry(httpPut, session);
        } catch (IOException e) {
            // Rethrows checked exceptions unchanged (a cancel is IOException "Canceled").
            throw sneakyThrow(e);
        }
        if (null != resp) {
            int status = resp.getStatusLine().getStatusCode();
            // 412: the server already has this content
            return (200 == status || 412 == status);
        }
        return false;
    }

    /**
     * Get the thumbnail stream of a file.
     *
     * @param containerId
     * @param fileId
     * @param width       - omitted if not positive.
     * @param height      - omitted if not positive.
     * @return - thumbnail
     */
    public InputStream getThumbnailStream(String containerId, String fileId, int width, int height) {
        try {
            String resourcePath = "/ThumbnailStream?ContainerID=guid'" + containerId + "'&ItemID=guid'" + fileId + "'"
                    + (width > 0 ? ("&thumbWidth=" + width) : "") + (height > 0 ? ("&thumbHeight=" + height) : "");

            HttpGet httpGet = new HttpGet(makeUrl(resourcePath));
            authorize(httpGet);
            HttpResponse resp = executeExpecting(httpGet, HttpStatus.SC_OK);
            // The returned stream is the live response body, and the caller must close it.
            return (null != resp ? resp.getEntity().getContent() : null);

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

    /**
     * Get file in the Storage Container.
     *
     * @param containerId
     * @param fileId
     * @param targetPath  local file path
     * @return
     */
    private boolean saveFileStream(String containerId, String fileId, String targetPath) {
        try {
            String resourcePath = "/FileStream?ContainerID=guid'" + containerId + "'&ItemID=guid'" + fileId + "'";
            HttpGet httpGet = new HttpGet(makeUrl(resourcePath));
            authorize(httpGet);
            HttpResponse resp = executeExpecting(httpGet, HttpStatus.SC_OK);
            if (null == resp) {
                return false;
            }
            // The stream is closed even if writeTo fails, and a partially written file is left in
            // place.
            FileOutputStream fos = new FileOutputStream(new File(targetPath));
            try {
                resp.getEntity().writeTo(fos);
            } finally {
                fos.close();
            }
            return true;

        } catch (Exception e) {
            // Rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(e);
        }
    }

    /**
     * Downloads file. Use filesize for progress, or set -1 for unknown.
     *
     * @param containerId
     * @param fileId
     * @param targetPath   local file path
     * @param listener     a listener to report progress.
     * @param lengthOfFile will be used as content length if positive; if negative it is looked up.
     * @return - operation status
     */
    public boolean downloadFile(String containerId, String fileId, String targetPath, TransferListener listener, long lengthOfFile) {
        boolean success = false;
        FileOutputStream fos = null;
        HttpsURLConnection connection = null;
        InputStream is = null;
        try {
            // Without a listener the download goes through HttpClient instead, with no progress
            // reports or cancel checks.
            if (null == listener) {
                return saveFileStream(containerId, fileId, targetPath);
            }
            String resourcePath = "/FileStream?ContainerID=guid'" + containerId + "'&ItemID=guid'" + fileId + "'";
            connection = (HttpsURLConnection) new URL(makeUrl(resourcePath)).openConnection();

            connection.addRequestProperty("Authorization", getAuthorization());
            connection.addRequestProperty("Device-Info", getDeviceInfo());

            // getFileSize returns -1 on failure, so a failed lookup falls through to the length
            // the server sends. A caller-given 0 also uses the server length.
            lengthOfFile = lengthOfFile < 0 ? getFileSize(containerId, fileId) : lengthOfFile;
            // getContentLength may connect, so the request headers above must be added before this
            // line. Adding them after connecting throws.
            long contentLength = lengthOfFile > 0 ? lengthOfFile : connection.getContentLength();
            boolean estimateBytes = false;
            if (contentLength < 0) {
                if (lengthOfFile > 0) {
                    contentLength = lengthOfFile;
                } else {
                    // The length is still unknown. Starting at 1 makes the loop run at least once
                    // in estimated-progress mode.
                    contentLength = 1;
                    estimateBytes = true;
                }
            }

            try {
                fos = new FileOutputStream(targetPath);
            } catch (FileNotFoundException e) {
                Logger.error("downloadFileFromCloud: failed to create local file " + targetPath);
                return false;
            }
            int i = 0;
            byte data[] = new byte[2048];
            is = connection.getInputStream();

            long total = 0;
            // With a known length, reading stops once total reaches contentLength, even if the
            // stream has more bytes.
            while (total < contentLength) {
                // shouldCancel() returning true cancels. The early return leaves success false, so
                // finally deletes the partial file.
                if (listener.shouldCancel()) {
                    return false;
                }
                int count = is.read(data);
                // A stream that ends before contentLength still ends the loop normally and counts
                // as success. Progress is closed out as total of total.
                if (count == -1) {
                    listener.reportProgress(total, total);
                    break;
                }
                fos.write(data, 0, count);
                total += count;
                if (estimateBytes) {
                    // Length unknown: grow the estimate so progress approaches but never reaches the end.
                    contentLength = (long) (total / (1 - 1 / (1 + (++i) * 0.002f)));
                    listener.reportProgress(total, contentLength);
                } else {
                    listener.reportProgress(total, contentLength);
                }
            }
            success = true;
            connection.disconnect();

        } catch (Exception e) {
            // Failures are logged, not thrown, and the method then returns false.
            Logger.error("downloadFileFromCloud: " + e.getMessage(), e);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.error("downloadFileFromCloud: " + e.getMessage(), e);
                }
            }
            if (null != connection) {
                connection.disconnect();
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.error("downloadFileFromCloud: " + e.getMessage(), e);
                }

                // This runs only when the local file was opened, so a failure before that point
                // deletes nothing.
                if (!success) {
                    File file = new File(targetPath);
                    file.delete();
                }
            }
        }
        return success;
    }

    /**
     * Get the information of item in Storage Container.
     *
     * @param containerId
     * @param itemId
     * @return
     */
    public SyncFile getItemInfo(String containerId, String itemId) {
        SyncFile file = null;
        try {
            JSONObject jsonObject = getItem(containerId, itemId);
            // Returns null on any failure, including the empty object requestJson returns when the
            // item is not found.
            file = new SyncFile(jsonObject.getJSONObject("d"));

        } catch (Exception e) {
        }
        return file;
    }

    /**
     * Get the id of the folder that holds an item in Storage Container.
     *
     * @param containerId
     * @param itemId
     * @return the parent folder's id, or null on failure
     */
    public String getItemParentId(String containerId, String itemId) {
        String parentId = null;
        try {
            JSONObject jsonObject = getItem(containerId, itemId);
            SyncFile file = new SyncFile(jsonObject.getJSONObject("d"));
            parentId = file.getParentId();

        } catch (Exception e) {
        }
        return parentId;
    }

    public long getFileSize(String containerId, String itemId) {
        long length = -1;
        try {
            SyncFile file = getItemInfo(containerId, itemId);
            // Returns -1 when the item lookup fails or its size is not a number.
            length = Long.parseLong(file.getSize());

        } catch (Exception e) {
        }
        return length;
    }

    /**
     * Get the Item Path from the ItemHierarchy Endpoint.
     *
     * @param containerId is the container that held the item.
     * @param itemId      is the item ID.
     * @return - cloud item path with the names joined by "/", OR "" if not found.
     */
    public String getItemPath(String containerId, String itemId) {
        try {
            JSONObject jsonObject = getItemHierarchy(containerId, itemId);
            JSONArray items = jsonObject.getJSONObject("d").getJSONArray("results");
            int numItems = items.length();
            // The loop below moves every item after its children, so the item itself ends up first
            // and the root last. Example: [root A, folder B (parent A), file C (parent B)] becomes
            // [file, folder, root].
            if (0 < numItems) {
                for (int i = 0; i < numItems; i++) {
                    String itemID = items.getJSONObject(i).getString("ID");
                    // Move the ID to the array index based on their ParentID
                    for (int j = 0; j < numItems; j++) {
                        if (itemID.equals(items.getJSONObject(j).getString("ParentID"))) {
                            if (i < j) {
                                // swap moves items[i] to index j. The i-- makes the outer loop
                                // revisit index i, which now holds a different item.
                                swap(items, i, j);
                                // Start over again...
                                i--;
                            }
                        }
                    }
                }

                StringBuilder path = new StringBuilder();
                // This reads back from the root, so the example gives "root/folder/file".
                for (int i = numItems; i > 0; i--) {
                    if (i != numItems) {
                        path.append("/");
                    }
                    path.append(items.getJSONObject(i - 1).getString("Name"));
                }
                return path.toString();
            }
        } catch (Exception e) {
            // Any request or parse failure yields "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolve the fileId for a new cloud item.
     *
     * @param containerId
     * @param folderId
     * @param fileName    is the new item name.
     * @return - fileId, or null if directories could not be created or item creation did not return a node ID.
     */
    public String getFileId(String containerId, String folderId, String fileName) {
        return resolvePath(containerId, folderId, fileName, "File");
    }

    /**
     * Resolve the containerId for a new cloud container.
     *
     * @param containerId
     * @param folderId
     * @param containerName is the new container name.
     * @return - containerId, or null if directories could not be created or item creation did not return a node ID.
     */
    public String getContainerId(String containerId, String folderId, String containerName) {
        return resolvePath(containerId, folderId, containerName, "Container");
    }

    /**
     * Creates the folders named in itemName and then the item itself.
     *
     * @param containerId is the cloud container ID.
     * @param parentId    is the parent ID.
     * @param itemName
     * @param type        part of resource path.
     * @return - ID of the created item
     */
    private String resolveId(String containerId, String parentId, String itemName, String type) {
        String resolvedId = null;
        try {
            // Example: "a/b/c.txt" creates folder a under parentId, b under a, then item c.txt
            // under b. These folders are always created new and never looked up.
            if (itemName.indexOf(File.separator) >= 0) {
                String name[] = itemName.split(File.separator);
                itemName = name[name.length - 1];
                for (int i = 0; i < name.length - 1; ++i) {
                    JSONObject jsonObject = createFolder(containerId, parentId, name[i]);
                    // A failed createFolder returns null, and the resulting exception makes the
                    // method return null. Folders already created stay.
                    parentId = jsonObject.getJSONObject("d").getString("ID");
                }
            }
            JSONObject obj = createItem(containerId, parentId, itemName, type);
            resolvedId = getId(obj);
        } catch (Exception e) {
        }
        return resolvedId;
    }

    private String getId(JSONObject jsonObject) throws JSONException {
        // createItem returns null on failure, and this passes it through as no ID.
        if (null == jsonObject) {
            return null;
        }
        return jsonObject.getJSONObject("d").getString("ID");
    }

    private String resolvePath(String containerId, String parentId, String sourceName, String type) {
        String resolveId = null;
        try {
            String resourcePath = sourceName;
            // Only one leading and one trailing separator are stripped, so "/a/b/" becomes "a/b".
            if (resourcePath.startsWith(File.separator)) {
                resourcePath = resourcePath.substring(1);
            }
            if (resourcePath.endsWith(File.separator)) {
                resourcePath = resourcePath.substring(0, resourcePath.length() - 1);
            }

            JSONObject object = listChildren(containerId, parentId, null);
            JSONArray results = getResults(object);
            // An empty folder or a failed listing has nothing to match, so the whole path is
            // created directly.
            if (results.length() < 1) {
                resolveId = resolveId(containerId, parentId, resourcePath, type);

            } else {
                // For a nested path, look for an existing folder named after the first segment,
                // case-insensitively, and recurse into it with the rest.
                int pos = resourcePath.indexOf(File.separator);
                if (pos > -1) {
                    String start = resourcePath.substring(0, pos);
                    String end = resourcePath.substring(pos + 1);
                    while (null != object) {
                        for (int i = 0; i < results.length(); ++i) {
                            SyncFile file = new SyncFile(results.getJSONObject(i));
                            if ("Container".equalsIgnoreCase(file.getType()) && start.equalsIgnoreCase(file.getName())) {
                                resolveId = resolvePath(containerId, file.getId(), end, type);
                                return resolveId;
                            }
                        }
                        // This fetches the next page. It is null when no pages remain, which ends
                        // the search.
                        object = listChildren(containerId, parentId, object);
                        results = getResults(object);
                    }
                    // create folders
                    resolveId = resolveId(containerId, parentId, resourcePath, type);

                } else {
                    while (null != object) {
                        for (int i = 0; i < results.length(); ++i) {
                            SyncFile file = new SyncFile(results.getJSONObject(i));
                            // For a single name, reuse an existing item of the same type and name,
                            // compared case-insensitively. Create it only if no page has one.
                            if (type.equalsIgnoreCase(file.getType()) && resourcePath.equalsIgnoreCase(file.getName())) {
                                resolveId = file.getId();
                                return resolveId;
                            }
                        }
                        object = listChildren(containerId, parentId, object);
                        results = getResults(object);
                    }
                    JSONObject obj = createItem(containerId, parentId, resourcePath, type);
                    resolveId = getId(obj);
                }
            }
        } catch (Exception e) {
        }
        return resolveId;
    }

    /**
     * This is not a two-way swap. It moves the element at start to end and shifts those between
     * down by one. Example: [a, b, c] with start 0 and end 2 becomes [b, c, a].
     */
    private void swap(JSONArray items, int start, int end) throws JSONException {
        while (start < end) {
            JSONObject obj = items.getJSONObject(start);
            items.put(start, items.getJSONObject(start + 1));
            items.put(start + 1, obj);
            start++;
        }
    }

    /**
     * T is inferred as RuntimeException at each call site and the cast is erased, so the original
     * checked exception is thrown as is without a throws clause. The return type lets callers
     * write "throw sneakyThrow(e)" so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
