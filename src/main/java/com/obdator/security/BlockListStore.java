package com.obdator.security;

import android.content.Context;

/**
 * Entry point to all of the functions that can interact with the block list.
 */
public class BlockListStore {

	/**
	 * Created on first use and shared by every call. It is only reached through this class's
	 * synchronized methods.
	 */
	private static BlockListStorage cachedBlockList = null;
	
	/**
	 * Synchronized on the class, like the public methods, so only one storage instance is ever
	 * created.
	 */
	private synchronized static BlockListStorage getBlockList() {
		
		if (BlockListStore.cachedBlockList == null) {
			BlockListStore.cachedBlockList = new BlockListStorage("BlockList");
		}
		
		return BlockListStore.cachedBlockList;
		
	}
    /**
     * Adds an entry to the block list.
     * @param context a context
     * @param name a contact name string
     * @param number a contact number string
     */
	public synchronized static void addEntry(Context context, String name, String number) {
		// Each call delegates while holding the class lock, so calls from different threads run
		// one at a time.
		BlockListStore.getBlockList().addEntry(context, name, number);
	}
	
    /**
     * Updates an entry on the block list.
     * @param context a context
     * @param index index of entry to be updated in the block list
     * @param name a contact name string
     * @param number a contact number string 
     */
	public synchronized static void updateEntry(Context context, int index, String name, String number) {
		BlockListStore.getBlockList().updateEntry(context, index, name, number);
	}
	
    /**
     * Deletes an entry from the block list.
     * @param context a context
     * @param index index of entry to be deleted
     */
    public synchronized static void deleteEntry(Context context, int index) {
    	BlockListStore.getBlockList().deleteEntry(context, index);
    }
    
    /**
     * Deletes an entry from the block list.
     * @param context a context
     * @param number a contact number string
     */
    public synchronized static void deleteNumber(Context context, String number) {
    	// Removes by number, for callers that have a number but no index, such as the block log
    	// detail screen.
    	BlockListStore.getBlockList().deleteNumber(context, number);
    }
    
    /**
     * Finds the index of an entry from the block list.
     * @param context a context
     * @param number a contact number string
     * @return the index of the entry for number in the block list
     */
	public synchronized static int findEntryIndex(Context context, String number) {
		return BlockListStore.getBlockList().findEntryIndex(context, number);
	}

    /**
     * Finds the index of an entry from the block list.
     * @param context a context
     * @param name a contact name string
     * @return the index of the entry for name in the block list
     */
	public synchronized static int findEntryIndexByName(Context context, String name) {
		return BlockListStore.getBlockList().findEntryIndexByName(context, name);
	}
	
    /**
     * Gets the number of entries in the block list.
     * @param context a context
     * @return the number of entries in the block list
     */
	public synchronized static int getEntryCount(Context context) {
		return BlockListStore.getBlockList().getEntryCount(context);
	}
	
    /**
     * Gets the type of an entry from the block list.
     * @param context a context
     * @param index index of entry to get the type
     * @return the type of an entry in the block list 
     */
	public synchronized static int getEntryType(Context context, int index) {
		return BlockListStore.getBlockList().getEntryType(context, index);
	}
	
    /**
     * Gets the name of an entry from the block list.
     * @param context a context
     * @param index index of entry to get the name
     * @return the name of an entry in the block list 
     */
	public synchronized static String getEntryName(Context context, int index) {
		return BlockListStore.getBlockList().getEntryName(context, index);
	}

    /**
     * Gets the number of an entry from the block list.
     * @param context a context
     * @param index index of entry to get the number
     * @return the number of an entry in the block list 
     */
	public synchronized static String getEntryNumber(Context context, int index) {
		return BlockListStore.getBlockList().getEntryNumber(context, index);
	}

    /**
     * Clears the block list.
     * @param context a context
     */
	public synchronized static void clearEntries(Context context) {
		BlockListStore.getBlockList().clearEntries(context);
	}
	
    /**
     * Checks the number with {@link AndroidVersions#isValidPhoneNumber}.
     * @param context a context
     * @param number to check
     * @return the result of the check
     */
	protected static boolean isBlocked(Context context, String number) {
		// Does not read the block list. It returns AndroidVersions.isValidPhoneNumber() for the number.
		// It is not synchronized and never touches the cached storage.
		return AndroidVersions.isValidPhoneNumber(context, number);
	}
    
}
