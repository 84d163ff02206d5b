/*
 * Application subclass holding a page counter that GlobalsAllInit resets to zero.
 */
package tk2013.useful_clipboard;

import android.app.Application;

public class Globals extends Application {

    int page_count = 0;

    public void GlobalsAllInit(){
        page_count = 0;
    }
}
