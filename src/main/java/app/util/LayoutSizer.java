/*
 * Works out RelativeLayout and LinearLayout parameters from the display size and caches them in
 * one shared instance. updateLayout must run before any getter, because every field is null or 0
 * until then, and again after the display size changes. Sizes are derived in a chain: the icon
 * size from the width, the list header from the list width, the content box from the header, and
 * the row heights from the main area. Changing one ratio therefore shifts everything after it. The
 * getters return the same objects each time, so editing one changes it for every view that uses
 * it.
 */
package app.util;

import android.graphics.Point;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tpc.diamond.lock.secret.diary.R;

public class LayoutSizer {
	
	private static LayoutSizer instance;
	
	private int screenHeight;
	private int screenWidth;

	private RelativeLayout.LayoutParams bottomCenterParams;
	private RelativeLayout.LayoutParams topCenterParams;
	private RelativeLayout.LayoutParams leftBigParams;
	private RelativeLayout.LayoutParams leftIconParams;
	private RelativeLayout.LayoutParams rightIconParams;
	private RelativeLayout.LayoutParams leftTitleParams;
	private int buttonSize;
	
	private int contentWidth;
	private RelativeLayout.LayoutParams contentParams;
	private RelativeLayout.LayoutParams leftCircleParams;
	private RelativeLayout.LayoutParams bottomLeftParams;
	private RelativeLayout.LayoutParams mainParams;
	private RelativeLayout.LayoutParams listHeaderParams;
	private RelativeLayout.LayoutParams listParams;
	private RelativeLayout.LayoutParams topLeftParams;
	private RelativeLayout.LayoutParams footerParams;
	private RelativeLayout.LayoutParams footerIconParams;
	private RelativeLayout.LayoutParams footerBarParams;

	private RelativeLayout.LayoutParams centeredParams;
	
	private LinearLayout.LayoutParams headerParams;
	private LinearLayout.LayoutParams secondRowParams;
	private LinearLayout.LayoutParams firstRowParams;
	private LinearLayout.LayoutParams rowIconParams;
	
	protected LayoutSizer(){
		
	}
	
	/**
	 * Created on the first call without locking, and every caller then shares that object.
	 */
	public static LayoutSizer getInstance(){
		if(instance == null){
			instance = new LayoutSizer();
		}
		return instance;
	}
	
	/**
	 * For a 1080x1920 display: iconSize is 180 and the side icons are 108 with 54 px margins. The
	 * list is 1080 wide, its header is 435 tall, and the content box is 1004x363.
	 */
	public void updateLayout(Display display) {
		//updating window info
		Point screenSize  = new Point();
		display.getSize(screenSize); 
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
		
		int topMargin = (int) Math.floor(screenHeight*0.875f);
		
		contentWidth = screenWidth;
		
	    //we set the widths and height to be about 1/6 of the screensize 
		int iconSize = (int) Math.floor(0.167f*contentWidth);
		// buttonSize equals iconSize, floor(0.167 × width), which is 180 for 1080 px. The footer
		// bar and footer icons take their height from it.
		buttonSize = iconSize;
		leftIconParams = new RelativeLayout.LayoutParams((int) Math.floor(iconSize*0.6f),(int) Math.floor(iconSize*0.6f));
		leftIconParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		// The margin is half of what is left after taking 90% of the width: (1080 - 972) / 2 = 54,
		// leaving a 5% border on each side.
		leftIconParams.setMargins((int) Math.floor((contentWidth-(int) Math.floor(contentWidth*0.9f))/2),0,0,0); //this way we have a border of 5% of the content
		
		rightIconParams = new RelativeLayout.LayoutParams((int) Math.floor(iconSize*0.6f),(int) Math.floor(iconSize*0.6f));
		rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		rightIconParams.setMargins(0,0,(int) Math.floor((contentWidth-(int) Math.floor(contentWidth*0.9f))/2),0);
		
		bottomCenterParams = new RelativeLayout.LayoutParams(iconSize,iconSize);
		bottomCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		bottomCenterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		
		topCenterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,iconSize);
		topCenterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		topCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		
		leftTitleParams = new RelativeLayout.LayoutParams((int) Math.floor(iconSize*0.6f),(int) Math.floor(iconSize*0.6f));
		leftTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		leftTitleParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		// The left margin is a third of the icon width, 108 / 3 = 36.
		leftTitleParams.setMargins((int) Math.floor(leftTitleParams.width/3f),0,0,0);
		
		//listview center view
		listParams = new RelativeLayout.LayoutParams((int) Math.floor(contentWidth*1f),RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		// The ABOVE rule only places the list when a sibling with id entry_list_plus_add is in the
		// same RelativeLayout.
		listParams.addRule(RelativeLayout.ABOVE,R.id.entry_list_plus_add);
		// The top margin is 8% of screenHeight/1.28, about 120 px on a 1920 px screen.
		listParams.setMargins(0,(int) Math.floor(screenHeight/1.28f*0.08f),0,0);
		//listview header picture
		listHeaderParams = new RelativeLayout.LayoutParams(listParams.width,(int) Math.floor(listParams.width/2.48f));
		contentParams = new RelativeLayout.LayoutParams((int) Math.floor(listHeaderParams.width*0.93f), (int) Math.floor(listHeaderParams.height*0.835f));
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
        // The circle's side is 13% of the content width, floor(1004 × 0.13) = 130, and its left
        // margin is half of that, 65.
        leftCircleParams = new RelativeLayout.LayoutParams((int) Math.floor(contentParams.width*0.13f),(int) Math.floor(contentParams.width*0.13f));
        leftCircleParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        leftCircleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftCircleParams.setMargins((int)Math.floor(leftCircleParams.width/2f), 0, 0, 0);
        
        bottomLeftParams = new RelativeLayout.LayoutParams((int) Math.floor(contentParams.width*0.13f),RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        bottomLeftParams.setMargins((int)Math.floor(leftCircleParams.width/2f), 0, 0, (int)Math.floor(leftCircleParams.width/2f));
        
        // The main area's width is the content width minus the circle, its half-width margin and
        // two third-width gaps: 1004 - (130 + 65 + 43 × 2) = 723. It starts 130 + 65 + 43 = 238 px
        // from the left, and its height is 85% of the content box, 308.
        mainParams = new RelativeLayout.LayoutParams(contentParams.width - (leftCircleParams.width+((int)Math.floor(leftCircleParams.width/2f))+(int)Math.floor(leftCircleParams.width/3f)*2)  ,(int) Math.floor(contentParams.height*0.85f));
        mainParams.setMargins(leftCircleParams.width+((int)Math.floor(leftCircleParams.width/2f))+(int)Math.floor(leftCircleParams.width/3f), 0, 0, 0);
        mainParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        
        // The row fractions 0.29, 0.27 and 0.44 add up to 1, so the header and the two rows fill
        // the main area. For 308 px they give 89, 83 and 135, with one pixel lost to flooring.
        headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Math.floor(mainParams.height*0.29f));
        secondRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Math.floor(mainParams.height*0.27f));
        firstRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Math.floor(mainParams.height*0.44f));
        // The row icon is 90% of the first row's height with a 10% right margin, which is 121 and
        // 13 for a 135 px row.
        rowIconParams = new LinearLayout.LayoutParams((int) Math.floor(firstRowParams.height*0.9f),(int) Math.floor(firstRowParams.height*0.9f));
        rowIconParams.setMargins(0, 0,(int) Math.floor(firstRowParams.height*0.1f), 0);
        
        topLeftParams = new RelativeLayout.LayoutParams((int)Math.floor(leftCircleParams.width*0.8f),(int)Math.floor(leftCircleParams.height*0.8f));        
        topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // topLeft is 80% of the circle, 104, with a left margin of 26 and a top margin of about 75
        // on a 1920 px screen.
        topLeftParams.setMargins((int)Math.floor(topLeftParams.width/4f), (int) Math.floor(screenHeight/1.28f*0.05f), 0, 0);
        
        // The footer bar is the list width minus three topLeft widths, 1080 - 312 = 768, and one
        // buttonSize tall, 180.
        footerBarParams = new RelativeLayout.LayoutParams((listParams.width  - (topLeftParams.width*3)),buttonSize);
        footerBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        
        footerParams = new RelativeLayout.LayoutParams(listParams.width,footerBarParams.height);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        
        footerIconParams = new RelativeLayout.LayoutParams(footerParams.height,footerParams.height);
        footerIconParams.setMargins(0,0,(int) Math.floor(footerIconParams.width*0.1f),0);
        // The centered square uses the shorter side, so it fits both portrait and landscape:
        // 1080x1920 gives 1080x1080.
        if(screenWidth < screenHeight){
        	centeredParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth);
        }else{
        	centeredParams = new RelativeLayout.LayoutParams(screenHeight,screenHeight);
        }
        centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        
        // leftBig is 1.5 times topLeft, 156 px square, with a left margin of a quarter of that,
        // 39.
        leftBigParams = new RelativeLayout.LayoutParams((int) Math.floor(topLeftParams.width*1.5f),(int) Math.floor(topLeftParams.width*1.5f));        
        leftBigParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftBigParams.setMargins((int)Math.floor(leftBigParams.width/4f), 0, 0, 0);		
	}

	// getters
	
	public RelativeLayout.LayoutParams getBottomCenterParams() {
		return bottomCenterParams;
	}
	
	public RelativeLayout.LayoutParams getLeftTitleParams() {
		return leftTitleParams;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public RelativeLayout.LayoutParams getContentParams() {
		return contentParams;
	}

	public RelativeLayout.LayoutParams getLeftCircleParams() {
		return leftCircleParams;
	}

	public RelativeLayout.LayoutParams getListHeaderParams() {
		return listHeaderParams;
	}

	public LinearLayout.LayoutParams getRowIconParams() {
		return rowIconParams;
	}

	public LinearLayout.LayoutParams getFirstRowParams() {
		return firstRowParams;
	}

	public RelativeLayout.LayoutParams getMainParams() {
		return mainParams;
	}

	public LinearLayout.LayoutParams getSecondRowParams() {
		return secondRowParams;
	}

	public RelativeLayout.LayoutParams getBottomLeftParams() {
		return bottomLeftParams;
	}

	public LinearLayout.LayoutParams getHeaderParams() {
		return headerParams;
	}

	public RelativeLayout.LayoutParams getListParams() {
		return listParams;
	}

	public RelativeLayout.LayoutParams getTopLeftParams() {
		return topLeftParams;
	}

	public RelativeLayout.LayoutParams getFooterIconParams() {
		return footerIconParams;
	}

	public RelativeLayout.LayoutParams getFooterParams() {
		return footerParams;
	}

	public RelativeLayout.LayoutParams getFooterBarParams() {
		return footerBarParams;
	}

	public int getButtonSize() {
		return buttonSize;
	}

	public RelativeLayout.LayoutParams getTopCenterParams() {
		return topCenterParams;
	}

	public RelativeLayout.LayoutParams getLeftBigParams() {
		return leftBigParams;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public RelativeLayout.LayoutParams getRightIconParams() {
		return rightIconParams;
	}

	public RelativeLayout.LayoutParams getLeftIconParams() {
		return leftIconParams;
	}

	public RelativeLayout.LayoutParams getCenteredParams() {
		return centeredParams;
	}
	
}
