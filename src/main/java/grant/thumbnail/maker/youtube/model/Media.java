/*
 * A plain record for one saved item; the database code shown fills only MEDIA_ID and
 * MEDIA_FILE_PATH.
 */
package grant.thumbnail.maker.youtube.model;

public class Media {
    
    public int MEDIA_ID = 0;
    public String MEDIA_FILE_PATH = null;
    
    
    public String MEDIA_NAME = null;
    public String MEDIA_EXTENSION = null;
    
    public String MEDIA_BITRATE = null;
    public String MEDIA_FREQUENCY = null;

}
