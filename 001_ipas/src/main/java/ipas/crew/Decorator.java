package ipas.crew;

import ipas.Constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;

import jbc.beans.JbcBevelText;

import drasanor.toolkit.IniFile;

/**
 * The skin: the colours, fonts and images of the window and its panels, read from the
 * [Skin] section of skin.txt in the skin folder (lib/skins/default/).
 */
public class Decorator {
    /**
     * Appended straight to the skin path, so that path must end with a separator.
     */
    public static String SKIN_FILE = "skin.txt";
    private static String SECTION = "Skin";

    public Color colorScheme;
    public Color stageBackground;
    public Color stageFontColor;
    public Color scoreFontColor;
    public Color coverFontColor;
    public Color buttonFontColor;
    public Font scoreFont;
    public Font coverFont;
    public Font buttonFont;
    public Font stageFont;
    public boolean coverFont3D;
    public boolean buttonFont3D;
    public int buttonFontYOffset;

    private String skinPath;

    public Decorator() {
        this(Constants.DEFAULT_SKIN_PATH);
    }

    /**
     * For example "lib/skins/default/" gives "lib/skins/default/skin.txt".
     */
    public Decorator(String skinPath) {
        this.skinPath = skinPath;
        IniFile skin = new IniFile();
        try {
            skin.load(skinPath + SKIN_FILE);
        }
        catch (Exception e) {
            // No skin file: the defaults below hold.
        }
        colorScheme = skin.getColorLine(SECTION, "ColorScheme", Constants.DEFAULT_COLOR_SCHEME);
        stageBackground = skin.getColorLine(SECTION, "StageBackground", Constants.DEFAULT_PAGE_BACKGROUND);
        stageFontColor = skin.getColorLine(SECTION, "StageFontColor", Color.white);
        scoreFontColor = skin.getColorLine(SECTION, "ScoreFontColor", Color.white);
        coverFontColor = skin.getColorLine(SECTION, "CoverFontColor", Color.white);
        buttonFontColor = skin.getColorLine(SECTION, "ButtonFontColor", Color.white);
        stageFont = skin.getFontLine(SECTION, "StageFont", new Font("Dialog", Font.BOLD, 12));
        scoreFont = skin.getFontLine(SECTION, "ScoreFont", new Font("Monospaced", Font.BOLD, 12));
        coverFont = skin.getFontLine(SECTION, "CoverFont", Constants.DEFAULT_COVER_FONT);
        buttonFont = skin.getFontLine(SECTION, "ButtonFont", new Font("Dialog", Font.BOLD, 12));
        coverFont3D = skin.getBoolLine(SECTION, "CoverFont3D", true);
        buttonFont3D = skin.getBoolLine(SECTION, "ButtonFont3D", true);
        buttonFontYOffset = skin.getIntLine(SECTION, "ButtonFontYOffset", 0);
    }

    /**
     * @return the skin's image of that name; a missing image gives a blank one, never null
     */
    public Image getImage(String name) {
        // The name is relative to the skin folder.
        File file = new File(skinPath + name);
        if (!file.isFile())
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // Toolkit images load in the background; width and height can read -1 until loading is
        // done.
        return Toolkit.getDefaultToolkit().createImage(file.getPath());
    }

    /** Gives a stage label the skin's stage font at the given size, raised in 3D. */
    public void setupStageFont(JbcBevelText text, int size) {
        // The float cast matters: deriveFont(int) would set the style, not the size.
        text.setFont(stageFont.deriveFont((float) size));
        text.setForeground(stageFontColor);
        text.setRaisedBevel(true);
    }
}
