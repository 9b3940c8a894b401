package com.obdator.security.sync;

import android.content.Context;
import android.os.Build;

import com.obdator.security.Logger;
import com.obdator.security.PrefsStore;
import com.obdator.security.complete.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds this device's link to the online storage account: credentials mirrored in SettingsStore,
 * the API client and the last listed containers. It also acts as the credentials source for the
 * requests it signs itself.
 */
public class SyncDeviceManager implements RequestCredentials {

    private static SyncDeviceManager instance = null;
    private Context context;
    private StorageApiClient api;
    private String userName = "";
    private String regionCode = "";
    private String deviceId = "";
    private String deviceSecret = "";
    private String keyCode = "";
    private String hostName = "";
    private String hostPath = "";
    /**
     * Raw list of SyncContainer. refreshContainers rebuilds it, and callers only get a read-only
     * view.
     */
    private final List containers = new ArrayList();
    
    
    //return an instance of SyncDevice
    public static SyncDeviceManager getInstance(Context ctx) {

        if (instance == null) {
            // Only the application context is kept, so the static instance never holds on to an
            // Activity. Later calls ignore their ctx argument.
            instance = new SyncDeviceManager(ctx.getApplicationContext());
        }
        return instance;
    }

    //private Ctor
    private SyncDeviceManager(Context ctx) {
        this.context = ctx;
        // Reloaded from settings, so a device registered in an earlier run counts as registered at
        // once. hostName and hostPath are not stored and start empty.
        this.keyCode = SettingsStore.get(this.context, "SS_KeyCode", "");
        this.userName = SettingsStore.get(this.context, "SS_Name", "");
        this.regionCode = SettingsStore.get(this.context, "SS_RegionCode", "");
        this.deviceId = SettingsStore.get(this.context, "SS_DeviceId", "");
        this.deviceSecret = SettingsStore.get(this.context, "SS_DeviceSecret", "");
    }

    //check if sync_device has been register
    private boolean isRegistered()
    {
        // A non-empty secret is the only test. User name and region are not checked.
        if (deviceSecret == null || deviceSecret.length() <= 0 )
            return false;
        
        return true;
    }
    
    //register api
    public String register(String keycode, String name, String hostname, String hostpath)
    {
        String result = "ERR"; //init

        //is my sync_device already registered?
        if (isRegistered()) {
            // Returns without any network call while a secret is held, even if the arguments
            // differ from the saved ones.
            return "OK";
        }
     
        //now authenticate to generate auth header
        AuthResult auth = SkyAuthClient.authenticate(context, keycode, name, hostname); 
        // Without an auth header nothing is saved, and the method returns auth.regionId (the
        // server's message) instead of "OK", or "ERR" when sign-in gave no answer at all.
        if (auth != null && auth.authHeader != null) {
            try {
                //save them variables and register linked sync_device
                saveCredentials(hostname, hostpath, keycode, name, auth.regionId);
                // Credentials must be saved first. registerDevice reads userName and deviceId, and
                // getAccountId builds the host from regionCode.
                JSONObject response = registerDevice(auth.authHeader);
                    
                //save this account deviceSecret if valid 
                saveDeviceSecret(response.optString("DeviceSecret"));
                // An empty DeviceSecret clears all credentials, so this check fails and the result
                // stays "ERR".
                if (isRegistered()) {
                    try {
                        //save the server assigned id for the linked sync_device
                        String serverId = response.getJSONObject("LinkedDevice").getString("ID");
                        // A missing server ID does not fail registration. unlink then falls back
                        // to deviceId.
                        if (serverId != null) {
                            SettingsStore.put(context, "SS_DeviceServerId", serverId);
                        }
                    } catch (Exception ex) {
                    }    
                    result = "OK"; 
                }
            } catch (Exception ex) {
                // A failure in registerDevice leaves the result "ERR" but keeps the credentials
                // saved just before it.
                ex.printStackTrace();
            }
        } else {
            this.deviceSecret = "";
            if (auth != null) {
                result = auth.regionId; // error probably unable to authenticate
            }
        }
        return result;
    }
    
    //get the StorageApiClient
    public StorageApiClient getApi() {
        if (this.api == null) {
            // Created once on first use and reused. It is handed this manager as its credentials
            // source.
            this.api = new StorageApiClient(this);
        }
        return this.api;
    }

    //check if sync_device is connected, to Online Service
    public boolean isConnected() {
        return isRegistered();
    }
    
    //unlink the sync_device from online service
    public void unlink()
    {
        // Falls back to deviceId when registration never stored a server-assigned ID.
        String deleteId = SettingsStore.get(context, "SS_DeviceServerId", getDeviceId());

        //delete the linked sync_device record from the server
        deleteLinkedDevice(this, deleteId);

        //clear sync_device credentials from settings
        clearCredentials();
    }

    //public method to return the deviceId
    public String getDeviceId()
    {
        return this.deviceId;
    }
    
    //return the device info including device type and display name
    //Type = 0, is Android device
    //Format = {type};{encoded name}
    @Override
    public String getDeviceInfo() {
        String value = "";
        try {
            String info = getDeviceModel();
            // Any encoding failure returns an empty string, never a partial value.
            value = String.format("0;%s", encodeAuth(info));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
       
    // the account id is the region specific value used as the Url hostname
    // this is used for service api requests as an absolute value
    @Override
    public String getAccountId() {
        // Example: regionCode "eu" gives "region-eu.sync.example/v1/OnlineStorage". The value
        // carries a base path after the host and is passed as the host when URIs are built, so
        // request paths land under that base path.
        return String.format(PrefsStore.getStringPref(context, "PREF_SYNC_STORAGE_HOST", "region-%s.sync.example")
                + "/v1/OnlineStorage", regionCode);
    }
    
    // the auth value is the auth type, the userId, and the device's credentials
    @Override
    public String getAuthorization()
    {
        String authValue;
        // An empty secret still produces a header. Only a null secret gives an empty value.
        if (deviceSecret != null) {
            try {
                // Example: user "u", device "d" and secret "s" give "2:u:d:s" before encoding.
                String token = String.format("2:%s:%s:%s", userName, deviceId, deviceSecret);
                token = encodeAuth(token);
                authValue = String.format("WRAuth %s", token);
            } catch (Exception e) {
                e.printStackTrace();
                authValue = "";
            }
        } else {
            authValue = "";
        }
        return authValue;
    }
    
    //check if sync_device sucessfull re-authenticated (at expired case)
    @Override
    public boolean shouldReauthenticate() {
        // Drops the rejected secret, so register signs in again with the saved values and stores a new one.
        deviceSecret = "";
        return register(keyCode, userName, hostName, hostPath).equalsIgnoreCase("OK");
    }

    //check if user has already renamed his/her sync_device 
    public boolean hasDeviceName() {
        // Only an explicitly stored name counts. The generated default does not.
        String name = SettingsStore.get(context, "SS_MyDeviceName", "");
        return name.length() > 0;
    }
    
    //get sync_device name, if user has renamed use that name else use defaul
    public String getDeviceName() {
        // Example: Build.MODEL "sdk" gives "My Emulator", and "ABC-1" gives "My ABC-1". A stored
        // name always wins over this default.
        String name = Build.MODEL;
        if (name.equalsIgnoreCase("sdk") || name.startsWith("Android SDK")) {
            name = "Emulator";
        }
        String trimmedName = "My " + name;
        return SettingsStore.get(context, "SS_MyDeviceName", trimmedName);

    }

    //rename sync_device
    public void setDeviceName(String name) {
        // Blank or null names are ignored. An accepted name is stored untrimmed.
        if (name != null && name.trim().length() > 0) {
            SettingsStore.put(context, "SS_MyDeviceName", name);
        }
    }

    //return the sync_device model
    private static String getDeviceModel() {
        String name = Build.MODEL;
        // Emulators show as "Android SDK Emulator" here, while getDeviceName uses "Emulator".
        if (name.equalsIgnoreCase("sdk") || name.startsWith("Android SDK")) {
            name = "Android SDK Emulator";
        }
        return name;
    }

    //return the adroid os version
    private static String getOsVersion() {
        String codeName = "";

        // Only API levels 1 to 16 have a code name. Any other level gets none.
        switch(Build.VERSION.SDK_INT) {
            case 1: codeName = "Base"; break;
            case 2: codeName = "Base"; break;
            case 3: codeName = "Cupcake"; break;
            case 4: codeName = "Donut"; break;
            case 5: codeName = "Eclair"; break;
            case 6: codeName = "Eclair"; break;
            case 7: codeName = "Eclair"; break;
            case 8: codeName = "Froyo"; break;
            case 9: codeName = "Gingerbread"; break;
            case 10: codeName = "Gingerbread"; break;
            case 11: codeName = "Honeycomb"; break;
            case 12: codeName = "Honeycomb"; break;
            case 13: codeName = "Honeycomb"; break;
            case 14: codeName = "Ice Cream Sandwich"; break;
            case 15: codeName = "Ice Cream Sandwich"; break;
            case 16: codeName = "Jelly Bean"; break;
            default: codeName = ""; break;
        }
        String sdkInfo = "SDK" + Build.VERSION.SDK_INT;
        if (codeName.length() > 0) {
            sdkInfo += "-" + codeName;
        }
        if (Build.BRAND.length() > 0) {
            sdkInfo += "-" + Build.BRAND;
        }
        // Example: API 15, release "4.0.3" and brand "acme" give "Android 4.0.3 [SDK15-Ice Cream
        // Sandwich-acme]". API 17 with release "4.2" gives "Android 4.2 [SDK17-acme]".
        return "Android " + Build.VERSION.RELEASE + " [" + sdkInfo + "]";
    }

    //clear ali the sync_device 
    private void clearCredentials() {
        // deviceId, the stored server ID, hostName and hostPath are kept, so a later registration
        // reuses the same device ID.
        this.keyCode = "";
        this.userName = "";
        this.regionCode = "";
        this.deviceSecret = "";
        SettingsStore.remove(context, "SS_KeyCode");
        SettingsStore.remove(context, "SS_Name");
        SettingsStore.remove(context, "SS_RegionCode");
        SettingsStore.remove(context, "SS_DeviceSecret");
    }

    //save the sync_device name, and other parameter to the setting store
    private void saveCredentials(String hostname, String hostpath, String keycode, String username, String userRegion) {
        //use saved values  
        this.hostName = hostname;
        this.hostPath = hostpath;
        this.keyCode = keycode;
        this.userName = username;
        this.regionCode = userRegion;
        
        //save as setting properties
        SettingsStore.put(context, "SS_KeyCode", keycode);
        SettingsStore.put(context, "SS_Name", username);
        SettingsStore.put(context, "SS_RegionCode", userRegion);
                
        //if deviceId is not already set assign it using the account name or a random
        //UUID
        if (this.deviceId.length() < 1) {  
            this.deviceId = com.obdator.security.LicenseManager.getAccountName(this.context);
            if (this.deviceId == null) {
                this.deviceId = UUID.randomUUID().toString();
            }
            SettingsStore.put(context, "SS_DeviceId", this.deviceId);
        }//end if
    }
    
    //save the sync_device secret, or clear the credentials if it is empty
    private void saveDeviceSecret(String secret) {
        // An empty or missing secret means registration failed, so the saved account values are
        // wiped too.
        if (secret == null || secret.length() <= 0) {
            clearCredentials();
        } else {
            this.deviceSecret = secret;
            SettingsStore.put(context, "SS_DeviceSecret", secret);
        }
    }

    // delete linked sync_device
    // /LinkedDevices(guid'<deviceId>')
    private static boolean deleteLinkedDevice(RequestCredentials credentials, String deviceId) {
       boolean success = false;
        try {
           // Example: ID "abc" gives the path "/LinkedDevices(guid'abc')" under the account base
           // path.
           URI uri = SkyAuthClient.makeUri(credentials.getAccountId(),
                   "/LinkedDevices(guid'" + deviceId + "')");
           HttpDelete request = new HttpDelete(uri.toURL().toString());
           signRequest(request, credentials);
           HttpResponse response = SkyAuthClient.execute(request);
           // Only 204 counts as success. Any other status or an exception returns false.
           if (response.getStatusLine().getStatusCode() == 204) {
               success = true;
           }
       } catch (Exception e) {
           e.printStackTrace();
       }  
        return success;
    }

    //parse json response
    private static JSONObject parseResponse(String value) throws JSONException {
        return SkyAuthClient.parseJson(value);
    }

    //encode a value for the auth headers
    private static String encodeAuth(String s) throws UnsupportedEncodingException {
        return SkyAuthClient.base64Utf16(s);
    }

    private static void signRequest(HttpUriRequest req, RequestCredentials creds) {
        SkyAuthClient.addHeaders(req, creds);
    }

    // registers the device using the given auth header
    private JSONObject registerDevice(String authHeader) throws Exception {
        // Sends the user name and this device's ID, model and OS string, then returns the parsed
        // reply.
        JSONObject jsonData = null;

        JSONObject linkedDevice = new JSONObject();
        linkedDevice.put("DeviceID", this.deviceId);
        linkedDevice.put("Type", "Mobile");
        linkedDevice.put("DisplayName", getDeviceModel());
        linkedDevice.put("OperatingSystem", getOsVersion());

        JSONObject requestData = new JSONObject();
        requestData.put("UserName", this.userName);
        requestData.put("LinkedDevice", linkedDevice);

        URI uri = SkyAuthClient.makeUri(this.getAccountId(),
                "/Account/RegisterUserLinkedDevice");
        
        HttpPost request = new HttpPost(uri.toURL().toString());
        StringEntity entity = new StringEntity(requestData.toString(), "UTF-8");
        entity.setContentType("application/json");
        request.setEntity(entity);
        // Signing comes first. The headers set after it replace any same-named ones it added, so
        // the given authHeader is the Authorization value sent.
        signRequest(request, this);

        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");
        request.setHeader("Accept-Charset", "utf-8");
        request.setHeader("Authorization", authHeader);
        HttpResponse response = SkyAuthClient.execute(request);

        String json = null;
        // Any status other than 200 leaves json null, and it is handed to parseResponse as is.
        if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
            json = SkyAuthClient.readStreamToString(response.getEntity().getContent());
        }
        
        jsonData = parseResponse(json);

        return jsonData;
    }
    
    
    /**
     * Rebuilds the container list from the server, finds or creates this device's container, and
     * stores its IDs and the cloudbox IDs in settings. Returns a read-only view. After a failure
     * the view holds only the containers added before it, unsorted.
     */
    public List refreshContainers() {
        try {
            this.containers.clear();

            String deviceName = getDeviceName();
            SyncContainer deviceContainer = null;
            
            //refresh cloudbox settings: might have changed
            String googleCloudboxContainer = "";
            String googleCloudboxRoot ="";
            
            StorageApiClient api = getApi();
            JSONObject response = api.listStorageContainers();
            JSONArray results = response.getJSONObject("d").getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                SyncContainer container = new SyncContainer(results.getJSONObject(i));
                
                containers.add(container);
                // If several cloudbox containers are listed, the last one wins.
                if (container.getType()== ContainerType.CLOUDBOX){
                    //using cloudbox info for cloudbox contianerid and rootid
                    googleCloudboxContainer = container.getId();
                    googleCloudboxRoot = container.getRootId();
                    
                }
                
                
            }

            //
            // my device container
            //
            // check for previously set containerId
            String prevDeviceContainer = getContainerGuid();
            // A match by stored ID takes precedence over the name. It also adopts the server-side
            // name as the local device name, so a rename made elsewhere is picked up.
            if (prevDeviceContainer.length() > 0) {
                for (SyncContainer container : (List<SyncContainer>) containers) {
                    if (prevDeviceContainer.equals(container.getId())) {
                        deviceContainer = container;
                        container.setMyMobile(true);
                        setDeviceName(container.getName());
                        Logger.verbose("Matched my device container by ID");
                    }
                }
            }
            
            if (deviceContainer == null) {
                // Name matching is exact and case-sensitive. With duplicates, each match is
                // flagged and the last one is kept.
                for (SyncContainer container : (List<SyncContainer>) containers) {
                    if (deviceName.equals(container.getName())) {
                        deviceContainer = container;
                        container.setMyMobile(true);
                        Logger.verbose("Matched my device container by NAME");
                    }
                }
            }
            
            // A container is created only when the listing returned something, so an empty account
            // is left without one.
            if (deviceContainer == null && containers.size() > 0) {
                Logger.verbose("Could not match my container. Recreating...");
                JSONObject createResponse = api.createContainer(deviceName, "MobileContainer");
                if (createResponse == null) {
                    Logger.error("Failed to create my device container");
                } else {
                    deviceContainer = new SyncContainer(createResponse.getJSONObject("d"));
                    deviceContainer.setMyMobile(true);
                    containers.add(deviceContainer);
                    Logger.verbose("Successfully created my device container");
                }
            }
            
            //save container info
            if (deviceContainer != null) {
                SettingsStore.put(this.context, "SS_MyDeviceContainerGUID", deviceContainer.getId());
                SettingsStore.put(this.context, "SS_MyDeviceContainerRoot", deviceContainer.getRootId());
                // Runs after the IDs are saved, because it reads them back from settings.
                getMediaFolderPath(true);
            }

            //save cloudbox info
            SettingsStore.put(this.context, "SS_CloudboxContainerGUID", googleCloudboxContainer);
            SettingsStore.put(this.context, "SS_CloudboxContainerRoot", googleCloudboxRoot);
            
            
            // Relies on SyncContainer's natural order. It runs after any created container has
            // been added.
            Collections.sort(containers);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getContainers();
    }
    
    public String getContainerGuid() {
        return SettingsStore.get(this.context, "SS_MyDeviceContainerGUID", "");
    }

    public String getContainerRoot() {
        return SettingsStore.get(this.context, "SS_MyDeviceContainerRoot", "");
    }
    
    public String getContainerPath(boolean refresh)
    {
        String containerPath = "";
        String rootID = getContainerRoot();
        if( rootID.length() > 0 ){
            // Example: container "c1" and root "r1" give "c1:r1". No stored root gives "".
            containerPath = getContainerGuid() + ":" + rootID;
        }
        return containerPath;
    }
    
    public String getMediaFolderPath(boolean refresh)
    {
        String containerId = getContainerGuid();
        String folderId = SettingsStore.get(context, "SS_MyDeviceMediafolderGUID", "");

        try {
            String containerRootId = getContainerRoot();
            // The lookup runs when either ID is stored. Its result is saved even when empty,
            // replacing the stored folder ID. An exception keeps the old one.
            if (refresh && containerId.length() + containerRootId.length() > 0) {
                folderId = findMediaFolder(folderId, containerId, containerRootId);
                SettingsStore.put(context, "SS_MyDeviceMediafolderGUID", folderId);
            }
        }catch(Exception ex){ex.printStackTrace();}
        
        String path;
        if (folderId.length() > 0 && containerId.length() > 0) {
            // Example: "c1:f1". If either part is missing, the result is "".
            path = containerId + ":" + folderId;
        } else {
            path = "";
        }
        return path;
    }
    
    /**
     * Returns the media folder ID: the stored one if it is still listed or the listing fails, else a
     * folder with the localized media name, else a newly created one. Returns "" if creation fails.
     */
    private String findMediaFolder(String storedId, String containerId, String containerRoot) throws JSONException {
        String folderId = "";
        StorageApiClient api = getApi();

        // get all folders
        List folders = new ArrayList();
        try {
            JSONObject response = api.listChildren(containerId, containerRoot, null);
            // Pages through children by passing the previous response until null comes back. A
            // failure keeps the stored ID, since a partial list may lack the media folder.
            while (response != null) {
                JSONArray results = api.getResults(response);
                for (int i = 0; i < results.length(); i++) {
                    JSONObject child = results.getJSONObject(i);
                    // Only children of type Container count as folders.
                    if (child.getString("Type").equalsIgnoreCase("Container")) {
                        folders.add(new SyncFile(child));
                    }
                }
                response = api.listChildren(containerId, containerRoot, response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return storedId;
        }

        // Do we already have a match for saved folder ID?
        boolean matched = false;
        if (storedId.length() > 0) {
            for (SyncFile folder : (List<SyncFile>) folders) {
                // ID and name comparisons both ignore case.
                if (storedId.equalsIgnoreCase(folder.getId())) {
                    matched = true;
                    folderId = storedId;
                    break;
                }
            }
        }

        if (!matched) {
            // Check for existing folder...
            String targetName = context.getString(R.string.sync_folder_media_files);
            boolean exists = false;
            for (SyncFile folder : (List<SyncFile>) folders) {
                if (folder.getName().equalsIgnoreCase(targetName)) {
                    exists = true;
                    folderId = folder.getId();
                    break;
                }
            }

            if (!exists) {
                // Create my folder
                JSONObject response = api.createFolder(containerId, containerRoot, targetName);
                if (response == null) {
                    folderId = "";
                } else {
                    folderId = new SyncFile(response.getJSONObject("d")).getId();
                }
            }
        }
        return folderId;
    }

    public final List getContainers() {
        // Never null. The view reflects later rebuilds of the list.
        return Collections.unmodifiableList(this.containers);
    }
    
    
    public String getContainerNameByGuid(String guid)
    {
        String storageContainerName = "";
        List myContainers = getContainers();
        if (myContainers != null) {
            for(Iterator iter = myContainers.iterator(); iter.hasNext(); ) {
                SyncContainer myContainerEntry = (SyncContainer) iter.next();
                // Returns "" when no container has this ID.
                if( myContainerEntry.getId().equals(guid)) {
                    storageContainerName = myContainerEntry.getName();
                    break;
                }
            }
        }
        return storageContainerName;
    }
}
