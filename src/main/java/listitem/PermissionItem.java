package listitem;

import ads.AdItem;

/**
 * The first row of the folder list while the media permission is missing (API 34+); a tap asks for
 * it. It is an extra row like an ad row, drawn by FolderExtraAdapter and never selected.
 */
public class PermissionItem extends AdItem {
}
