package ads;

import entity.VideoEntity;

/**
 * A row of a video or folder list that stands for an ad rather than a video. The lists only test
 * for it with instanceof; nothing creates one while no ad loads.
 */
public class AdItem extends VideoEntity {
}
