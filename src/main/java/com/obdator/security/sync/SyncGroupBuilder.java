/*
 * Holds up to three groups for the expandable sync list and maps list positions to them. rebuild
 * clears and refills the static pathIndex, then rebuilds each group. The local group comes from
 * storage roots, the synced group from the activity's sorted entries and the remote group from the
 * static syncedFolders. Position 0 is always the local group. The remote and synced groups exist
 * only when they have entries, and remote sits before synced.
 */
package com.obdator.security.sync;

import com.obdator.security.complete.R;

import java.util.ArrayList;
import java.util.List;

class SyncGroupBuilder {
    final SyncListAdapter adapter;
    private SyncGroup localGroup;
    private SyncGroup syncedGroup;
    private SyncGroup remoteGroup;

    public SyncGroupBuilder(SyncListAdapter listAdapter) {
        this.adapter = listAdapter;
        localGroup = new SyncGroup(this, listAdapter.activity.getLocalDeviceLabel(), -1);
        syncedGroup = null;
        remoteGroup = null;
    }

    private SyncGroup getGroup(int groupPosition) {
        SyncGroup group = null;

        // Example: with remote and synced groups present, 1 is remote and 2 is synced. With only
        // synced, 1 is synced and 2 gives null. With neither, 1 gives null. Positions above 2
        // always give null.
        if(groupPosition == 0) {
            group = localGroup;
        } else if(groupPosition == 1) {
            group = ((remoteGroup == null) ? syncedGroup : remoteGroup);
        } else if(groupPosition == 2) {
            if(remoteGroup != null) {
                group = syncedGroup;
            }
        }

        return group;
    }

    final boolean isLocalGroup(int groupPosition) {
        SyncGroup group = getGroup(groupPosition);
        return ((group != null) ? group.equals(localGroup) : false);
    }

    final boolean isSyncedGroup(int groupPosition) {
        SyncGroup group = getGroup(groupPosition);
        return ((group != null) ? group.equals(syncedGroup) : false);
    }

    final boolean isRemoteGroup(int groupPosition) {
        SyncGroup group = getGroup(groupPosition);
        return ((group != null) ? group.equals(remoteGroup) : false);
    }

    public int getGroupCount() {
        // The local group is never null, so the count ranges from 1 to 3.
        int count = (localGroup != null ? 1 : 0);
        count += (remoteGroup != null ? 1 : 0);
        count += (syncedGroup != null ? 1 : 0);
        return count;
    }

    final String getGroupTitle(int groupPosition) {
        SyncGroup group = getGroup(groupPosition);
        return (group != null ? group.title : "");
    }

    final int getGroupIcon(int groupPosition) {
        SyncGroup group = getGroup(groupPosition);
        return (group != null ? group.iconRes : 0);
    }

    final int getChildCount(int groupPosition) {
        SyncGroup group = getGroup(groupPosition);
        return (group != null ? group.children.size() : 0);
    }

    final String getChildName(int groupPosition, int childPosition) {
        SyncGroup group = getGroup(groupPosition);
        // childPosition is not range-checked, so callers must pass an index below getChildCount.
        return (group != null ? ((SyncItem)group.children.get(childPosition)).name : "");
    }

    final int getChildIcon(int groupPosition, int childPosition) {
        SyncGroup group = getGroup(groupPosition);
        int resID = (group != null ? ((SyncItem)group.children.get(childPosition)).iconRes : 0);

        // A missing, zero or negative child icon falls back to the plain folder icon.
        if(resID <= 0) {
            resID = R.drawable.sync_folder;
        }

        return resID;
    }

    final SyncItem getChild(int groupPosition, int childPosition) {
        SyncGroup group = getGroup(groupPosition);
        return (group != null ? ((SyncItem)group.children.get(childPosition)) : null);
    }

    final void rebuild() {
        // Cleared first so names of containers no longer listed do not linger in the index.
        SyncActivity.pathIndex.clear();

        localGroup = new SyncGroup(this, adapter.activity.getLocalDeviceLabel(), R.drawable.sync_group_local);

        List<String> localVolumes = FileUtils.findRemovableStorageRoots();
        // The primary storage root is listed only when at least one removable root is found; with
        // none, the local group stays empty.
        if(localVolumes.size() > 0) {
            localGroup.addChild(FileUtils.getStorageRoot(), "", "", "", 0);

            for(String path: localVolumes) {
                localGroup.addChild(path, "", "", "", 0);
            }
        }

        ArrayList<SyncedFolderEntry> pairs = adapter.activity.getSortedItems();
        if(pairs.size() > 0) {
            syncedGroup = new SyncGroup(this,
                    adapter.activity.getString(R.string.sync_group_synchronized_folders), R.drawable.sync_group_synced);

            for(SyncedFolderEntry entry: pairs) {
                // The favorites entry gets a fixed title, empty path and url, and the favorites
                // directory in the id slot.
                if (entry.isFavorites()) {
                    syncedGroup.addChild(
                            adapter.activity.getString(R.string.sync_title_my_favorites),
                            "", "", BrowseBaseActivity.getFavoritesDir(), R.drawable.sync_folder_synced);
                }
                else {
                    syncedGroup.addChild(entry.getName(), entry.getPath(), entry.getUrl(), entry.getId(), R.drawable.sync_folder_synced);
                }
            }
        } else {
            syncedGroup = null;
        }

        // Don't add any remote folders if we are in offline mode
        if(SyncActivity.connectionState == SyncState.OFFLINE) {
            remoteGroup = null;
        } else {
            if(SyncActivity.syncedFolders != null && (!SyncActivity.syncedFolders.isEmpty())) {
                remoteGroup = new SyncGroup(this, adapter.activity.getString(R.string.sync_group_remote_containers), R.drawable.sync_group_remote);

                for (SyncContainer folder : SyncActivity.syncedFolders) {
                    // Remote children store the container id in the path slot and the root id in
                    // the url slot.
                    remoteGroup.addChild(folder.getName(), folder.getId(), folder.getRootId(), "", folder.getIconResId());

                    if (folder.getType() != ContainerType.MYMOBILE) {
                        // Example: a container named Docs with id 5 and root id 9 maps to "5:9".
                        // MYMOBILE containers are kept out of the index.
                        SyncActivity.pathIndex.put(folder.getName(),
                                folder.getId() + ":" + folder.getRootId());
                    }
                }
            } else {
                remoteGroup = null;
            }
        }
    }
}
