/*
 * Lazily creates one holder object for the whole process, whose public activity field gives code
 * access to a HomeActivity; instance() returns that same object on every later call.
 */
package grant.thumbnail.maker.youtube.cache;

import grant.thumbnail.maker.youtube.HomeActivity;

public class HomeActivityContext {

    static HomeActivityContext instance = null;
    
    public HomeActivity activity;
    
    private HomeActivityContext(){}
    
    public static HomeActivityContext instance(){
        
        if(instance==null){
            
            instance = new HomeActivityContext();
            
        }
        
        return instance;
        
    }
    
}
