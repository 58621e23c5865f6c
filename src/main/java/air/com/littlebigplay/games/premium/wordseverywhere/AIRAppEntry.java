/*
 * Declares the app's entry class, adding nothing to the inherited AppEntry behavior.
 */
package air.com.littlebigplay.games.premium.wordseverywhere;

import air.com.adobe.appentry.AppEntry;

public class AIRAppEntry extends AppEntry {

}
