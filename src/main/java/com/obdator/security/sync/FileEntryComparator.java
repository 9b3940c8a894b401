package com.obdator.security.sync;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Sorts browse entries, which are HashMaps whose "name" and "isfolder" values are strings;
 * "isfolder" equal to "1" marks a folder.
 */
class FileEntryComparator implements Comparator {
    final BrowseBaseActivity owner;

    FileEntryComparator(BrowseBaseActivity browseBaseActivity) {
        owner = browseBaseActivity;
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareEntries((HashMap) o, (HashMap) o1);
    }

    /**
     * Order: ".." first, then folders before files, then a case-sensitive name comparison. A
     * missing key or a non-String value is caught and returns 0.
     */
    public int compareEntries(HashMap entry1, HashMap entry2) {
        try {
            String name1 = (String) entry1.get("name");
            String name2 = (String) entry2.get("name");
            boolean isFolder1 = ((String) entry1.get("isfolder")).equals("1");
            boolean isFolder2 = ((String) entry2.get("isfolder")).equals("1");


            //Special case - the parent folder object ".."
            //should always sort ahead of everything else
            if (name1.equals("..")) {
                return -1;
            } else if (name2.equals("..")) {
                return 1;
            }

            if (isFolder1 == isFolder2) {
                //Same type - Compare 'alphabetically' (actually gets lexicographical order via the String API)
                return name1.compareTo(name2);
            } else if (isFolder1) {
                //First is folder - sort ahead
                return -1;
            } else if (isFolder2) {
                //Second is folder - sort ahead
                return 1;
            } else {
                //This case shouldn't happen, but default to 0 anyway
                return 0;
            }
        } catch (Exception e) {
            //Something went wrong - maintain the current order
            return 0;
        }
    }
}
