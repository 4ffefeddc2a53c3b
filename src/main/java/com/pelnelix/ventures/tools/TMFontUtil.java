/*
 * Applies one of three bundled typefaces to a TextView, chosen by the style enum. Each typeface is
 * loaded from the app's assets the first time its style is requested, then cached in a static
 * field so later calls for that style reuse it. A failed load leaves the field null, so the next
 * call for that style tries the asset again. The instance returned by getInstance holds no state
 * of its own, because all the caches are static.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class TMFontUtil {

    private static TMFontUtil instance;

    private TMFontUtil(){};

    public static TMFontUtil getInstance(){
        if(null == instance){
            instance = new TMFontUtil();
        }
        return instance;
    }

    /**
     * Cached typefaces, one per style, each null until a load of that style succeeds.
     */
    private static Typeface typeFaceGlobal;
    private static Typeface typeFaceMedium;
    private static Typeface typeFaceBold;

    /**
     * The Context is used only for its AssetManager on a style's first successful load. For the
     * global and medium styles, a failed load leaves the TextView's current typeface unchanged.
     * The bold style instead falls back to the system default bold typeface, both when loading
     * failed and when setTypeface throws.
     */
    public void setTextStyle(Context context, TextView textView, TMFONT_TEXT_STYLE style){
        switch (style) {
            case TM_FONT_GLOBAL:
                if(null == typeFaceGlobal){
                    AssetManager am = context.getAssets();
                    try {
                        typeFaceGlobal = Typeface.createFromAsset(am,"Songti.ttc");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try {
                    if(typeFaceGlobal != null)
                        textView.setTypeface(typeFaceGlobal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TM_FONT_MEDIUM:
                if(null == typeFaceMedium){
                    AssetManager am = context.getAssets();
                    try {
                        typeFaceMedium = Typeface.createFromAsset(am,"SongtiMedium.ttc");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try {
                    if(typeFaceMedium != null)
                        textView.setTypeface(typeFaceMedium);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TM_FONT_BOLD:
                if(null == typeFaceBold){
                    AssetManager am = context.getAssets();
                    try {
                        typeFaceBold = Typeface.createFromAsset(am,"TitleFont.ttc");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try {
                    if(typeFaceBold != null)
                        textView.setTypeface(typeFaceBold);
                    else
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } catch (Exception e) {
                    e.printStackTrace();
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                break;
        }
    }

    public enum TMFONT_TEXT_STYLE {
        TM_FONT_GLOBAL, TM_FONT_MEDIUM, TM_FONT_BOLD
    }

}
