/*
 * Moves a flagged file or an installed app's APK into a quarantine folder and reads such entries
 * back. Each entry is a .wqf file holding a two-byte big-endian length, a JSON header of metadata
 * and then the original bytes, with an optional .png beside it holding the app icon. One
 * constructor writes a new entry under a .wqf.temp name, which commitTempFile later renames. The
 * other constructor parses an existing entry through loadMetadata. restoreTo copies the original
 * bytes back out, and deleteQuarantineFile removes the entry and its icon.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuarantineRecord {
    /**
     * Full path of the entry; it ends in .wqf.temp until commitTempFile renames it.
     */
    private String quarantinePath = "";
    private String packageName = "";
    private String packageDisplayName = "";
    private String originalPath = "";
    private String quarantineDir = "";
    /**
     * Path of the .png icon beside the entry. It is set only when an icon was written or, for
     * loaded entries, derived from the entry's name.
     */
    private String thumbnailPath = "";
    private BitmapDrawable icon = null;
    private MalwareFoundType type;
    /**
     * Result of loadMetadata for entries read from disk; it stays false for entries created by the
     * other constructor.
     */
    private boolean loaded;
	/**
	 * Written into the header only when non-empty, and read back with an empty default.
	 */
	private String definitionId = "";
	private DefinitionMetadata definitionMetadata = null;

    /**
     * Builds and writes a new entry for a scan finding, throwing IOException when the copy cannot
     * be made. Apps are copied from their installed APK and the original stays in place, while
     * plain files are deleted after copying. The caller must later call commitTempFile, or the
     * entry keeps its .temp name.
     */
    protected QuarantineRecord( Context context, String quarantineDir, MalwareFoundItem mf ) throws IOException, JSONException {
        type = mf.getMalwareFoundType();
    	this.quarantineDir = quarantineDir;
        definitionMetadata = mf.getDefMetadata(context);
        if( mf.getMalwareFoundType() == MalwareFoundType.InstalledApp ) {
            InstalledAppItem app = (InstalledAppItem)mf;
            
            // The package name is taken from toJSON2() and used for the PackageManager lookups
            // below.
            packageName = app.toJSON2();
            packageDisplayName = app.getDisplayName();
            
            try {
                ApplicationInfo appInfo = context.getPackageManager().getPackageInfo( packageName, 0 ).applicationInfo;
                String apkSourcePath = appInfo.sourceDir;
                
                // The icon must be set before quarantineFile runs, because that method writes it
                // out as the .png thumbnail.
                icon = toBitmapDrawable(context, context.getPackageManager().getApplicationIcon(packageName));
                
                if (!quarantineFile(context, apkSourcePath, false)) {
                    throw new IOException("Quarantining " + apkSourcePath + " failed");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                throw new IOException("Package not found: " + packageName);
            }
        } else {
            originalPath = ((MalwareFoundItemFile)mf).getFilePath();
            if (!quarantineFile(context, originalPath, true)) {
                throw new IOException("Quarantining " + originalPath + " failed");
            }
        }
    }
    
    /**
     * Reopens an existing entry. thumbnailPath swaps the last extension for .png, so
     * /q/APK00000000000000FF.wqf pairs with /q/APK00000000000000FF.png, and isLoaded reports
     * whether a header was parsed.
     */
    protected QuarantineRecord( Context context, String quarantineDir, String qrtFilePath ) {
    	this.quarantinePath = qrtFilePath;
    	this.thumbnailPath = qrtFilePath.substring(0, qrtFilePath.lastIndexOf("."))+".png";
        this.quarantineDir = quarantineDir;
        loaded = loadMetadata(context);
    }

    
    /**
     * Icons that are not bitmaps (adaptive and vector icons) are drawn into one.
     */
    private static BitmapDrawable toBitmapDrawable(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        // Drawables without a size report a non-positive intrinsic size, so a 48 by 48 bitmap is
        // used for them instead.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds make the drawable fill the whole bitmap before it is wrapped.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Builds a unique base name without an extension. dir is joined directly, so it must end with
     * a separator. With dir /q/ and a nanoTime of 255 the name is /q/APK00000000000000FF, and if
     * any of its files exist the suffixes _1, _2 and so on are tried in turn.
     */
    private String generateBasePath(String dir) {
        int counter = 0;
        String baseName = String.format("%sAPK%016X", dir, System.nanoTime());
        String tmpName;
        tmpName = baseName;
        
        while( pathInUse(tmpName) ) {
            counter++;
            tmpName = baseName + "_" + counter;
        }
        
        return tmpName;
    }
    /**
     * A base name counts as taken if its icon, its committed entry or its uncommitted .temp entry
     * exists.
     */
    private boolean pathInUse( String basePath ) {
    	String thumb = basePath+".png";
        String normal = basePath+".wqf";
        String tmpFile = normal+".temp";
        return ( new File(thumb) ).exists() || ( new File(normal) ).exists() || ( new File(tmpFile) ).exists();
        
    }
    /**
     * Writes the icon, if any, and the .wqf.temp entry for path, and can delete the original
     * afterwards. It returns false when the header is too long or the original cannot be deleted.
     * Read, write and JSON failures are logged and rethrown.
     */
    private boolean quarantineFile(Context context, String path, boolean deleteOriginal) throws IOException, JSONException {
        String basePath = generateBasePath(quarantineDir);
        File inputFile = new File(path);
        File outputFile = new File(basePath + ".png");
        File qrtFile = new File(basePath + ".wqf.temp");

        // Set before writing so that later steps and commitTempFile act on the temporary name.
        quarantinePath = qrtFile.getAbsolutePath();
        
        EngineLog.info(String.format("Quarantining %s to %s", path, quarantinePath));
        
		FileInputStream fsInput;
		FileOutputStream fsOutput;
		JSONObject json;
		byte[] stream;
		byte[] buff = new byte[1024];
		int read;
		try {
		    // Make sure we're creating the quarantineDir if it's not there
		    new File( quarantineDir ).mkdirs();

		    if( icon != null ) {
		    	thumbnailPath = outputFile.getAbsolutePath();
		        FileOutputStream thumbStream = new FileOutputStream(outputFile);
		        try {
        			Bitmap img = icon.getBitmap();
        			// PNG is lossless, so the quality argument of 0 does not reduce the icon.
        			img.compress(Bitmap.CompressFormat.PNG, 0, thumbStream);
        		} finally {
        			try {
        				thumbStream.close();
        			} catch (Exception e) {
        			}
		        }
        	}
            fsInput = new FileInputStream(inputFile);
            try {
                fsOutput = new FileOutputStream(qrtFile);
                try {
                    json = new JSONObject();
                    // Version 2 headers may carry definitionMetadata; loadMetadata also accepts
                    // version 1.
                    json.put("version", 2);
                    json.put("type", type.toString());
                    json.put("originalFile", path);
                    if (definitionId != null && definitionId.length() > 0) {
                    	json.put("definitionID", definitionId);
                    }
                    if( type == MalwareFoundType.InstalledApp ) {
                        json.put("packageName", packageName);
                        json.put("packageDisplayName", packageDisplayName);
                    }
                    if (definitionMetadata != null) {
                    	json.put("definitionMetadata", definitionMetadata.toJSON());
                    }
                    stream = json.toString().getBytes();
                    
                    // Headers longer than 65536 bytes are refused, and the original is left in
                    // place.
                    if( stream.length > 65536 ) {
                        EngineLog.error("Quarantine file with header greater than 65536 in length found");
                        return false;
                    }
                    
                    // Two-byte big-endian header length, the JSON header, then the original content
                    fsOutput.write((stream.length&0xFF00)>>8);
                    // For a 300-byte header the two bytes written are 0x01 then 0x2C.
                    fsOutput.write(stream.length&0xFF);
                    fsOutput.write(stream);
                    
                    // The original content follows unchanged, copied in chunks of 1024 bytes.
                    while( (read = fsInput.read(buff)) > 0 ) {
                        fsOutput.write(buff, 0, read);
                    }
                } finally {
                    fsOutput.close();
                }
            } finally {
                fsInput.close();
            }
		} catch (FileNotFoundException e) {
	        EngineLog.error("FileNotFoundException writing quarantine file: " + e.getMessage());
	        throw e;
	    } catch (IOException e) {
	    	EngineLog.warn("IOException writing quarantine file", e);
	        throw e;
	    } catch (JSONException e) {
	    	EngineLog.warn("JSONException writing quarantine file", e);	
	        throw e;
	    }

        // Deletion happens only after the copy has been fully written and closed. A missing
        // original is not an error, and its path is still removed from the found-file list.
        if(deleteOriginal) {
            if(inputFile.exists()) {
                if (!inputFile.delete()) {
                    EngineLog.info(String.format("Quarantining %s to %s failed", path, qrtFile.getAbsolutePath()));
                    return false;
                }
            }
            MalwareFoundFileList.removeFile(context, path);
        }

        return true;
    }

    /**
     * Resolves the metadata through ScannerModule from the stored metadata and definitionId, and
     * keeps the result for later calls.
     */
    public DefinitionMetadata getDefinitionMetadata(Context context) {
		definitionMetadata = ScannerModule.resolveMetadataFor(context, definitionMetadata, definitionId);
    	return definitionMetadata;
    }
    
    /**
     * Returns null, and names that do not end in .temp, unchanged. For example, /q/APK1.wqf.temp
     * becomes /q/APK1.wqf.
     */
    private String stripTempSuffix(String filePath) {
    	if (filePath == null || !filePath.endsWith(".temp")) {
    		return filePath;
    	}
    	return filePath.substring(0, filePath.length() - (".temp").length());
    }
    
    /**
     * Renames the .temp entry to its final .wqf name. quarantinePath changes only if the rename
     * succeeds, so after a failure it still names the .temp file.
     */
    protected void commitTempFile() {
    	String newQuarantinePath = stripTempSuffix(quarantinePath);
    	File outFile = new File(quarantinePath);
    	File newFile = new File(newQuarantinePath);
        if (outFile.renameTo(newFile)) {
        	quarantinePath = newQuarantinePath;
        }
    }
    
    /**
     * Reads the icon and header of the entry at quarantinePath and returns true once a header has
     * been parsed. That includes headers of an unknown version, which are logged and otherwise
     * ignored. Missing files, read failures and bad JSON return false.
     */
    private boolean loadMetadata(Context context) {
        boolean result = false;
        FileInputStream fsInput = null;
        byte[] buff;
        String jsonBuffer;
        JSONObject json;
        
        EngineLog.info("Reading metadata for quarantine file " + quarantinePath);
        
        File qrt = new File(quarantinePath);
        // Drops the last three characters, turning x.wqf into x.png.
        File thumb = new File(quarantinePath.substring(0, quarantinePath.length()-3)+"png");
        if( thumb.exists() ) {
            icon = new BitmapDrawable(thumb.getAbsolutePath());
        }
        if( qrt.exists() ) {
            try {
                fsInput = new FileInputStream(qrt);
                
                int len = fsInput.read();
                // read() returns -1 at end of file, so an empty entry gives (-1 << 8) + -1 = -257
                // and is treated as corrupt.
                len = (len<<8) + fsInput.read();
                
                if( len < 0) {
                	// A corrupt entry is removed together with its icon and reports false.
                	qrt.delete();
                	thumb.delete();
                	fsInput.close();
                } else {
                    buff = new byte[len];
                    fsInput.read(buff, 0, len);
    
                    jsonBuffer = new String( buff );
                    json = new JSONObject(jsonBuffer);
                    if( json.getInt("version") == 1 || json.getInt("version") == 2 ) {
                        type = MalwareFoundType.valueOf(json.getString("type"));
                        originalPath = json.getString("originalFile");
                        if( type == MalwareFoundType.InstalledApp ) {
                            packageName = json.getString("packageName");
                            packageDisplayName = json.getString("packageDisplayName");
                        }
                        
                        // Version 1 headers carry no definitionMetadata, but headers of both
                        // versions may name a definition.
                        definitionId = json.optString("definitionID", "");
                        if (json.getInt("version") == 2) {
                        	if (json.has("definitionMetadata")) {
                        		definitionMetadata = new DefinitionMetadata(json.getJSONObject("definitionMetadata"));
                        	}
                        }
                        // Fills definitionMetadata through ScannerModule before the record is
                        // returned.
                        getDefinitionMetadata(context);
                    } else {
                        EngineLog.info("Unrecognized header version in quarantine file " + quarantinePath);
                    }
                    fsInput.close();
                    result = true;
                }
            } catch (FileNotFoundException io) {
            	EngineLog.warn("FileNotFoundException reading quarantine file", io);
            } catch (IOException io) {
            	EngineLog.warn("IOException reading quarantine file", io);
            } catch (JSONException io) {
            	EngineLog.warn("JSONException reading quarantine file", io);
            } finally {
                if (fsInput != null) {
                    try {
                        fsInput.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            EngineLog.info(String.format("Loading metadata failure: quarantine file %s no longer exists", quarantinePath));
        }
        
        return result;
    }

    protected boolean isLoaded() {
      return loaded;
    }

    public String getOriginalPath() {
        return originalPath;
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    public String getPackageDisplayName() {
        return packageDisplayName;
    }
    
    public Drawable getIcon() {
        return icon;
    }

    public MalwareFoundType getType() {
        return type;
    }
    
    public String getQuarantinePath() {
        return quarantinePath;
    }
    
    /**
     * Removes the entry and returns true only if that deletion succeeded. The icon file is removed
     * only in that case, and only when an icon is held.
     */
    protected boolean deleteQuarantineFile() {
        boolean result = false;
        File file = new File(quarantinePath);
        if( file.delete() ) {
            if( icon != null ) {
                File thumb = new File(thumbnailPath);
                thumb.delete();
            }
            result = true;
        }
        return result;   
    }
    
    /**
     * Copies the original bytes to path by skipping the two-byte length and the header. Nothing is
     * written if path already exists, and no exception signals that case. Missing parent folders
     * are created, and read and write failures are logged and rethrown.
     */
    protected void restoreTo( String path ) throws IOException {
        EngineLog.info("Restoring file " + path);
        File input = new File(quarantinePath);
        File output = new File(path);

        if( !output.exists() ) {
            output.getParentFile().mkdirs();
            FileInputStream fsInput = null;
            FileOutputStream fsOutput = null;
            try
            {
                fsInput = new FileInputStream(input);
                fsOutput = new FileOutputStream(output);
                
                int len = fsInput.read(); 
                len = (len<<8) + fsInput.read();
                fsInput.skip(len);
                
                byte[] buff = new byte[1024];
                int read;
                while( (read = fsInput.read(buff)) > 0 ) {
                    fsOutput.write(buff, 0, read);
                }
                fsInput.close();
                fsOutput.close();
                EngineLog.info("Successfully restored file " + path);
            } catch (FileNotFoundException e) {
            	EngineLog.warn("FileNotFoundException restoring quarantine file", e);
                throw e;
            } catch (IOException e) {
            	EngineLog.warn("IOException restoring quarantine file", e);
                throw e;
            } finally {
                if (fsInput != null) {
                    try {
                        fsInput.close();
                    } catch (IOException e) {
                    }
                }
                if (fsOutput != null) {
                    try {
                        fsOutput.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
