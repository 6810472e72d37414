/*
 * Full-screen popup menu drawn over a blurred capture of the host activity, whose main buttons
 * slide up in a staggered cascade and whose items open other activities. Callers construct it with
 * an activity, call init to measure the screen, inflate the layout and build the blurred
 * background, then call showMoreWindow; init must come first because the layout and the blur are
 * made there. A click animates the chosen item, disables the rest, and after 300 ms dismisses the
 * window, notifies the optional listener and starts the target activity. One main item swaps in a
 * three-button sub-menu, and menuMode records that switch, which decides which set menuItemAnim
 * and the close button act on. destroy recycles the captured and blurred bitmaps.
 */
package util.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melviza.xuntusg.Index.Action.ActionList_Activity;
import com.melviza.xuntusg.Index.Customer.CustomerInfo_Activity;
import com.melviza.xuntusg.Index.Order.OrderList_Activity;
import com.melviza.xuntusg.Index.Project.ProjectInfo_Activity;
import com.melviza.xuntusg.Index.WorkReport.WorkReportDay_Activity;
import com.melviza.xuntusg.R;
import com.melviza.xuntusg.WorkLog.GzqActivity;
import com.melviza.xuntusg.wd.SettingActivity;
import com.melviza.xuntusg.wd.qd.QdActivity;
import com.zxing.activity.CaptureActivity;

import util.view.menu.BlurBitmapUtil;
import util.view.menu.KickBackAnimator;

/**
 * Serves as the click listener for every menu button and dispatches on the view id in onClick.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {
	private Activity mContext;
	/**
	 * Nine main menu buttons, filled by showAnimation in layout order; these indexes are the ones
	 * onClick passes to menuItemAnim.
	 */
	private View[] btn = new View[9];
	/**
	 * Three sub-menu buttons, shown only after the main item with id more_window_external1 is
	 * tapped.
	 */
	private View[] btn2 = new View[3];
	private String TAG = MoreWindow.class.getSimpleName();
	/**
	 * Raw drawing cache of the decor view, kept so destroy can recycle it.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Cached blurred background; blur returns it without recapturing while it is non-null.
	 */
	private Bitmap overlay = null;
	private ImageView close;
	/**
	 * Created on the constructing thread, so every staggered step and delayed dismiss runs on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler();
	private Intent intent = null;
	/**
	 * Null while the main grid is active and "1" once the sub-menu has replaced it; reset to null
	 * on every showMoreWindow.
	 */
	private String menuMode ;
	private int mHeight;
	private int mWidth;
	private RelativeLayout layout;
	/**
	 * Set through setListener and may stay null, so every call site checks it before calling dhgb.
	 */
	private Animsetingb menuDismissListener;
	private int statusBarHeight;
	/**
	 * Callback notified right after the window dismisses itself, whether from an item click or
	 * from the close-button sequence.
	 */
	public interface Animsetingb{
		void dhgb();
	}
	/**
	 * Only stores the activity; init does the measuring, inflating and blurring.
	 */
	public MoreWindow(Activity context) {
		this.mContext = context;
		
	}
	public void init() {
		// The top of the visible frame is taken as the status bar height, and the display metrics
		// size the popup to the full screen.
		Rect outRect1 = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
		statusBarHeight= outRect1.top;
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		setWidth(mWidth);
		setHeight(mHeight);
		// Inflated once here; showMoreWindow reuses this layout, so init must run before any show.
		layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.center_music_more_window, null);
		// Built here so the first show does not have to capture and blur the screen.
		blur = blur() ;
	}

	// Captures the current screen below the status bar and blurs it for the background
	private Bitmap blur() {
		// Later calls reuse the first result, so the background keeps showing the screen as it was
		// at the first capture until destroy clears it.
		if (null != overlay) {
			return overlay;
		}
		long startMs = System.currentTimeMillis();
		View view = mContext.getWindow().getDecorView();
		// Dropping the old cache before re-enabling it makes the snapshot reflect the current
		// screen.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		 mBitmap = view.getDrawingCache();
		 // Crops the estimated status bar rows off the top: with density 3.0 that is ceil(25*3)=75
		 // px, so a 1080x1920 capture becomes 1080x1845.
		 int sh = (int) getStatusBarHeight(mContext);
			Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, sh, mBitmap.getWidth(), mBitmap.getHeight()-sh);
		if (null != bitmap) {
			// Radius 20 is passed to BlurBitmapUtil, and the elapsed time is logged at info level.
			overlay = BlurBitmapUtil.blurBitmap(mContext, bitmap, 20);
			long endMs = System.currentTimeMillis();
			Log.i(TAG, "blur time is:" + (endMs - startMs));
		}
		return overlay;
	}

	private double getStatusBarHeight(Context context) {
		// Estimates the bar as 25 dp, rounded up to whole pixels, instead of measuring the real
		// bar.
		double statusBarHeight = Math.ceil(25 * context.getResources().getDisplayMetrics().density);
		return statusBarHeight;
	}

	/**
	 * Renders a view into a new RGB_565 bitmap of its current size; translating by the negative
	 * scroll offsets draws the visible region at the origin. Returns null for a null view.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		if (v == null) {
			return null;
		}
		Bitmap screenshot;
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(screenshot);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		return screenshot;
	}
	/**
	 * Combines a y1-to-y2 slide over 300 ms with a small -10 to 2 px nudge that starts at 250 ms,
	 * so the nudge overlaps the end of the slide; the set shares one interpolator.
	 */
	private Animation showAnimation1 (View view,int y1, int y2) {
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta1 = new TranslateAnimation(0, 0, y1,y2 );
		ta1.setDuration(300);
		TranslateAnimation ta2 = new TranslateAnimation(0,0, -10, 2);
		ta2.setDuration(100);
		ta2.setStartOffset(250);
		as.addAnimation(ta2);
		as.addAnimation(ta1);
		as.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		return as;
	}
	public void showMoreWindow(View parent,int x) {
		// Content is set on each show because the layout object comes from init.
		setContentView(layout);
		Log.e("currentTimeMillis", System.currentTimeMillis()+"");
		// Each show starts in main-grid mode, so a sub-menu left open earlier is not restored.
		menuMode = null;
		close = (ImageView) layout.findViewById(R.id.center_music_window_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MoreWindow.this.isShowing()) {
					RotateAnimation rAnim = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rAnim.setDuration(350);
					rAnim.setFillAfter(true);
					close.startAnimation(rAnim);
					// Closes whichever set is on screen; both paths end by dismissing the window.
					if(menuMode!=null){
						closeAnimation2(layout);
					}else{
						closeAnimation(layout);
					}
				}

			}
		});
		// Must come after the close lookup above, because showAnimation starts a rotation on
		// close.
		showAnimation(layout);
		// Falls back to building the blur now if init's result was null.
		if (blur == null) {
			setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
		} else {
			setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur));
		}
		setOutsideTouchable(true);
		setFocusable(true);
		// Shown at the bottom at the full-screen size set in init, so it covers the whole display.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void showAnimation(ViewGroup layout) {
			btn[0] = layout.findViewById(R.id.more_window_local);
			btn[1] = layout.findViewById(R.id.more_window_online);
			btn[2] = layout.findViewById(R.id.more_window_delete);
			btn[3] = layout.findViewById(R.id.more_window_collect);
			btn[4] = layout.findViewById(R.id.more_window_external1);
			btn[5] = layout.findViewById(R.id.more_window_external);
			btn[6] = layout.findViewById(R.id.more_window_external2);
			btn[7] = layout.findViewById(R.id.more_window_auto);
			btn[8] = layout.findViewById(R.id.more_window_external3);
			btn2[0] =   layout.findViewById(R.id.more_window_rb);
			btn2[1] =   layout.findViewById(R.id.more_window_zb);
			btn2[2] =   layout.findViewById(R.id.more_window_yb);
			// Sub-menu buttons get their listeners now but stay hidden until showAnimation2.
			for (int i = 0; i < btn2.length; i++) {
				btn2[i].setOnClickListener(this);
				btn2[i].setVisibility(View.INVISIBLE);
				
			}
		// Button i appears after i*30 ms, so button 0 at once and button 8 at 240 ms, each sliding
		// up 900 px into place over 200 ms with KickBackAnimator as evaluator.
		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
			btn[i].setVisibility(View.INVISIBLE);
			final int j = i;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btn[j].setVisibility(View.VISIBLE);
					ValueAnimator translationYAnim = ObjectAnimator.ofFloat(btn[j], "translationY", 900, 0);
					translationYAnim.setDuration(200);
					KickBackAnimator kickBackAnimator1 = new KickBackAnimator();
					kickBackAnimator1.setDuration(150);
					translationYAnim.setEvaluator(kickBackAnimator1);
					translationYAnim.start();
				}
			}, 0 + (i * 30));
		}
		 // Turns the close icon from 45 to 90 degrees about its centre and keeps the end angle.
		 RotateAnimation rAnim = new RotateAnimation(45, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
         rAnim.setDuration(350);
         rAnim.setFillAfter(true);
         close.startAnimation(rAnim);
	}

	private void closeAnimation(ViewGroup layout) {
		// Runs the cascade in reverse: button i starts sliding down 900 px after (8-i)*30 ms, so
		// button 8 leaves first and button 0 last at 240 ms, and each is hidden when its slide
		// ends.
		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
			final int j = i;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btn[j].setVisibility(View.VISIBLE);
					ValueAnimator translationYAnim = ObjectAnimator.ofFloat(btn[j], "translationY", 0, 900);
					translationYAnim.setDuration(200);
					KickBackAnimator kickBackAnimator1 = new KickBackAnimator();
					kickBackAnimator1.setDuration(100);
					translationYAnim.setEvaluator(kickBackAnimator1);
					translationYAnim.start();
					translationYAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
						}
						@Override
						public void onAnimationRepeat(Animator arg0) {
						}
						@Override
						public void onAnimationEnd(Animator arg0) {
							btn[j].setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
				}
			}, 0 + ((btn.length - i - 1) * 30));
			// The dismiss is scheduled once, on the index holding more_window_local; for i=0 that
			// is 9*30+80 = 350 ms, after the last slide-out has begun.
			if (btn[i].getId() == R.id.more_window_local) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MoreWindow.this.dismiss();
						if(menuDismissListener!=null){
							menuDismissListener.dhgb();
						}
						
					}
				}, ((btn.length - i) * 30) + 80);
			}
		}
	}

	public void setListener(Animsetingb listener) {
		this.menuDismissListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Cleared first so only the cases that build an intent reach the shared dismiss-and-launch
		// step below.
		intent = null;
		switch (v.getId()) {
		case R.id.more_window_local:			
			menuItemAnim(0);
			intent = new Intent(mContext,CustomerInfo_Activity.class);
			break;
		case R.id.more_window_online:
			menuItemAnim(1);
			intent = new Intent(mContext, ProjectInfo_Activity.class);
			break;
		case R.id.more_window_delete:
			menuItemAnim(2);
			intent = new Intent(mContext, OrderList_Activity.class);
			break;
		case R.id.more_window_collect:
			menuItemAnim(3);
			intent = new Intent(mContext, ActionList_Activity.class);
			break;
		case R.id.more_window_external1:
			// Switches to the sub-menu in place: the main buttons are hidden, menuMode marks the
			// mode, and no dismiss is scheduled.
			intent = null;
			for (int i = 0; i < btn.length; i++) {
				btn[i].setVisibility(View.INVISIBLE);
			}
			menuMode = "1";
			showAnimation2();
			break;
		case R.id.more_window_external:
			menuItemAnim(5);
			intent = new Intent(mContext,GzqActivity.class);
			break;
		case R.id.more_window_external2:
			menuItemAnim(6);
			intent = new Intent(mContext, QdActivity.class);
			break;
		case R.id.more_window_auto:
			menuItemAnim(7);
			// Handled apart from the shared path because the scanner is started for a result with
			// request code 0, which the host activity receives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MoreWindow.this.dismiss();
					if (menuDismissListener != null) {
						menuDismissListener.dhgb();
					}
					Intent intent = new Intent(mContext, CaptureActivity.class);
					mContext.startActivityForResult(intent, 0);
				}
			}, 300);
			break;
		case R.id.more_window_external3:
			menuItemAnim(8);
			intent = new Intent(mContext, SettingActivity.class);
			break;
		case R.id.more_window_rb:
			// In sub-menu mode menuItemAnim indexes btn2, so 0 to 2 here are the rb, zb and yb
			// buttons; each opens the same report screen with category "1", "2" or "3".
			menuItemAnim(0);
			intent = new Intent(mContext, WorkReportDay_Activity.class);
			intent.putExtra("category", "1");
			break;
		case R.id.more_window_zb:
			menuItemAnim(1);
			intent = new Intent(mContext, WorkReportDay_Activity.class);
			intent.putExtra("category", "2");
			break;
		case R.id.more_window_yb:
			menuItemAnim(2);
			intent = new Intent(mContext, WorkReportDay_Activity.class);
			intent.putExtra("category", "3");
			break;
		default:
			break;
		}
		// The 300 ms delay matches the length of menuItemAnim's animations, and the runnable reads
		// the intent field when it runs.
		if (intent !=null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MoreWindow.this.dismiss();
					if (menuDismissListener != null) {
						menuDismissListener.dhgb();
					}
					mContext.startActivity(intent);
				}
			}, 300);
		}
		
	}
	/**
	 * Uses the same 30 ms stagger and 900 px slide-in as the main grid, applied to the three
	 * sub-menu buttons.
	 */
	private void showAnimation2() {
		for (int i = 0; i < btn2.length; i++) {
			btn2[i].setOnClickListener(this);
			final int j = i;
			btn2[i].setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btn2[j].setVisibility(View.VISIBLE);
					ValueAnimator translationYAnim = ObjectAnimator.ofFloat(btn2[j], "translationY", 900, 0);
					translationYAnim.setDuration(200);
					KickBackAnimator kickBackAnimator1 = new KickBackAnimator();
					kickBackAnimator1.setDuration(150);
					translationYAnim.setEvaluator(kickBackAnimator1);
					translationYAnim.start();
				}
			}, 0 + (i * 30));
		}
	}
	/**
	 * Reverse cascade for the sub-menu: button i starts after (2-i)*30 ms, and the dismiss hangs
	 * off more_window_rb at index 0, at 3*30+80 = 170 ms.
	 */
	private void closeAnimation2(ViewGroup layout) {
		for (int i = 0; i < btn2.length; i++) {
			btn2[i].setOnClickListener(this);
			final int j = i;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btn2[j].setVisibility(View.VISIBLE);
					ValueAnimator translationYAnim = ObjectAnimator.ofFloat(btn2[j], "translationY", 0, 900);
					translationYAnim.setDuration(200);
					KickBackAnimator kickBackAnimator1 = new KickBackAnimator();
					kickBackAnimator1.setDuration(100);
					translationYAnim.setEvaluator(kickBackAnimator1);
					translationYAnim.start();
					translationYAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
						}
						@Override
						public void onAnimationRepeat(Animator arg0) {
						}
						@Override
						public void onAnimationEnd(Animator arg0) {
							btn2[j].setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
				}
			}, 0 + ((btn2.length - i - 1) * 30));
			if (btn2[i].getId() == R.id.more_window_rb) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MoreWindow.this.dismiss();
						if(menuDismissListener!=null){
							menuDismissListener.dhgb();
						}
					}
				}, ((btn2.length - i) * 30) + 80);
			}
		}
	}

	/**
	 * Recycles both bitmaps and nulls the references, so the next blur call captures the screen
	 * afresh.
	 */
	public void destroy() {
		if (null != overlay) {
			overlay.recycle();
			overlay = null;
			System.gc();
		}
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}

	/**
	 * Result of init's blur call; showMoreWindow uses it and calls blur again only when it is
	 * null.
	 */
	private Bitmap blur;
	/**
	 * Shrinks to nothing about the centre while fading out; fill-after keeps the item hidden once
	 * the animation is done.
	 */
	private Animation scaleSmallAnim(int duration) {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa1 = new ScaleAnimation(1F, 0F, 1F, 0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		AlphaAnimation aa1 = new AlphaAnimation(1F, 0F);
		as.addAnimation(sa1);
		as.addAnimation(aa1);
		as.setDuration(duration);
		as.setFillAfter(true);
		return as;
	}
	/**
	 * Grows to twice its size about the centre while fading out, marking the chosen item.
	 */
	private Animation scaleBigAnim(int duration) {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa1 = new ScaleAnimation(1F, 2F, 1F, 2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		AlphaAnimation aa1 = new AlphaAnimation(1F, 0F);
		as.addAnimation(sa1);
		as.addAnimation(aa1);
		as.setDuration(duration);
		as.setFillAfter(true);
		return as;
	}
	/**
	 * Plays the exit effect on the active set: with index 2 in main mode, btn[2] grows and fades
	 * while the other eight shrink. Every item is made unclickable, so no second tap fires during
	 * the 300 ms before dismissal.
	 */
	private void menuItemAnim(int index){
		View[] arr_btn=btn;
		if(this.menuMode!=null){
			arr_btn=btn2;
		}
		for (int i = 0; i < arr_btn.length; i++) {
			if (i != index) {
				arr_btn[i].startAnimation(scaleSmallAnim(300));
			} else {
				arr_btn[i].startAnimation(scaleBigAnim(300));
			}
			arr_btn[i].setClickable(false);
			arr_btn[i].setFocusable(false);
		}
	}
}
