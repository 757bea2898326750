/*
 * Records a change to an artboard text item as before/after pairs of text, colour, size and font.
 * Each constructor takes one or more of these pairs explicitly and fills the rest by reading the
 * item's current values, so those pairs come out equal on both sides. Every constructor reads at
 * least one value from the item, so a null item throws NullPointerException.
 */
package Action;

import Views.ArtBordText;

import android.content.Context;

public class ActionEditText extends Action {
    private String preText;
    private String newText;
    private ArtBordText artBordText;

    private int preColor;
    private int postColor;

    private int preSize;
    private int postSize;

    private String prefont;
    private String postFont;
    /**
     * Colour, size and font change together here; the text pair is read twice from getOrginalText,
     * so preText and newText hold the same string.
     */
    public ActionEditText(Context context, ArtBordText artBordText, int preColor, int postColor, int preSize,
                          int postSize, String prefont, String postFont) {
        super(context);
        preText=artBordText.getOrginalText();
        newText=artBordText.getOrginalText();
        this.artBordText=artBordText;
        this.preColor=preColor;
        this.postColor=postColor;
        this.preSize=preSize;
        this.postSize=postSize;
        this.prefont=prefont;
        this.postFont=postFont;
    }
    /**
     * Text-only change: the colour, size and font pairs are each copied from the values the item
     * holds when this runs, so before and after match.
     */
    public ActionEditText(Context context,
                          ArtBordText artBordText, String preText, String newText) {
        super(context);
        this.preText=preText;
        this.newText=newText;
        this.artBordText=artBordText;
        this.preColor=artBordText.getColor();
        postColor=artBordText.getColor();

        this.preSize=artBordText.getSize();
        postSize=artBordText.getSize();

        this.prefont=artBordText.getFont();
        postFont=artBordText.getFont();
    }
    public int getPreColor() {
        return   preColor;
    }
    public int getPostColor() {
        return   postColor;
    }
 /**
  * Colour-only change. Putting the two ints before the item keeps this signature apart from the
  * size-only one, which takes (item, int, int).
  */
 public    ActionEditText(Context context, int preColor, int postColor,ArtBordText artBordText) {
        super(context);
        preText=artBordText.getOrginalText();
        newText=artBordText.getOrginalText();
        this.preColor=preColor;
        this.postColor=postColor;
        this.artBordText=artBordText;

     this.preSize=artBordText.getSize();
     postSize=artBordText.getSize();

     this.prefont=artBordText.getFont();
     postFont=artBordText.getFont();
    }
    public int getPreSize() {
        return   preSize;
    }
    public int getPostSize() {
        return   postSize;
    }

    /**
     * Size-only change.
     */
    public    ActionEditText(Context context,ArtBordText artBordText,int preSize, int postSize){
        super(context);
        this.preSize=preSize;
        this.artBordText=artBordText;
        this.postSize=postSize;
        postColor=artBordText.getColor();
        preColor=artBordText.getColor();

        preText=artBordText.getOrginalText();
        newText=artBordText.getOrginalText();
        prefont=artBordText.getFont();
        postFont=artBordText.getFont();

    }
    /**
     * Font-only change: size, colour and text pairs come from the item's current values, and only
     * the font strings are taken from the arguments.
     */
    public    ActionEditText(Context context,ArtBordText artBordText,String prefont,String postfont,int diff){
        super(context);
        this.artBordText=artBordText;
        postSize=artBordText.getSize();
        this.preSize=artBordText.getSize();
        postColor=artBordText.getColor();
        preColor=artBordText.getColor();

        preText=artBordText.getOrginalText();
        newText=artBordText.getOrginalText();
        this.prefont=prefont;
        this.postFont=postfont;

    }

    public String getPrefont() {
        return prefont;
    }

    public String getPostFont() {
        return postFont;
    }

    public String getPreText() {
		return preText;
	}

	public String getNewText() {
		return newText;
	}

	public ArtBordText getArtBordText() {
		return artBordText;
	}

}
