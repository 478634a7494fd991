/*
 * A plain mutable holder of one DIY keyboard theme's settings, with a getter and setter per field
 * and no validation. The key border style and its button image are set together through one
 * method. The defaults give an unsaved theme with an empty id, zero blur, white text at 255 alpha
 * and a border at opacity 255 in style 1.
 */
package com.bralerix.model;

import android.graphics.Color;

import com.quaberia.diy.theme.res.button.model.ButtonInfo;
import com.quaberia.diy.theme.res.effect.ButtonEffectItem;

/** The DIY keyboard theme being built or saved: background blur, key borders, text, font, effect, sound. */
public class CustomTheme2 {
    private String id = "";
    private long timeStamp;
    private int blur;
    private int keyBorderOpacity = 255;
    private int keyBorderStyle = 1;
    /**
     * Null until setKeyBorderStyle is first called.
     */
    private ButtonInfo buttonInfo;
    private int textColor = Color.WHITE;
    private int textAlpha = 255;
    /**
     * Set independently of fontPath; nothing here keeps the two in step.
     */
    private String fontName;
    private String fontPath;
    private ButtonEffectItem buttonEffect;
    private String sound;
    /**
     * Changed only through setSaved; editing other fields does not reset it.
     */
    private boolean isSaved;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public int getBlur() { return blur; }
    public void setBlur(int blur) { this.blur = blur; }
    public int getKeyBorderOpacity() { return keyBorderOpacity; }
    public void setKeyBorderOpacity(int opacity) { keyBorderOpacity = opacity; }
    /** 0 flat, 1 normal, 2 another button image. */
    public int getKeyBorderStyle() { return keyBorderStyle; }
    public ButtonInfo getButtonInfo() { return buttonInfo; }
    /**
     * Replaces both values at once, so passing a null info clears any earlier button image.
     */
    public void setKeyBorderStyle(int index, ButtonInfo info) {
        keyBorderStyle = index;
        buttonInfo = info;
    }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getTextAlpha() { return textAlpha; }
    public void setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public String getFontPath() { return fontPath; }
    public void setFontPath(String fontPath) { this.fontPath = fontPath; }
    public ButtonEffectItem getButtonEffect() { return buttonEffect; }
    public void setButtonEffect(ButtonEffectItem effect) { buttonEffect = effect; }
    public String getSound() { return sound; }
    public void setSound(String sound) { this.sound = sound; }
    public boolean isSaved() { return isSaved; }
    public void setSaved(boolean saved) { isSaved = saved; }
}
