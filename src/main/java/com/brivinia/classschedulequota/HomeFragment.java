/*
 * Builds the home screen: a fading action bar header with the user's picture, name and email
 * address, above an animated list of saved classes and a banner ad. onAttach configures the
 * FadingActionBarHelper from the arguments, onCreateView asks that helper for the view, and
 * onViewCreated fills it from the appData and default preferences. The classes come from a JSON
 * string under CLASSES_LIST, which Gson turns into CardListChild objects for CardListAdapter. The
 * ad view is paused, resumed and destroyed alongside the fragment's own lifecycle callbacks.
 */
package com.brivinia.classschedulequota;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivinia.classschedulequota.adapters.CardListAdapter;
import com.brivinia.classschedulequota.util.BlurImage;
import com.brivinia.classschedulequota.util.CustomTextView;
import com.brivinia.classschedulequota.util.RoundedImageView;
import com.manuelpeinado.fadingactionbar.extras.actionbarsherlock.FadingActionBarHelper;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeFragment extends SherlockFragment{

	/**
	 * Name of the preferences file; EmailFragment reads the same appData file for the active
	 * username.
	 */
	final String filename = "appData";
    private FadingActionBarHelper mFadingHelper;
    private Bundle mArguments;
    private Context mContext;
    private SharedPreferences mAppData;
    /**
     * Stays null when CLASSES_LIST is missing or empty, and is passed to CardListAdapter as it is.
     */
    private ArrayList<CardListChild> list;
    private ListView mCardView;
    public static final String ARG_IMAGE_RES = "image_source";
    /**
     * Key of the drawable id used for the action bar background when arguments are supplied.
     */
    public static final String ARG_ACTION_BG_RES = "image_action_bs_res";
    private AdView adView;
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {	
		mContext = getActivity();
		mAppData = mContext.getSharedPreferences(filename, 0);
		
		// Relies on mFadingHelper from onAttach, which the fragment lifecycle always calls before
		// onCreateView.
		View view = mFadingHelper.createView(inflator);		
	
		return view;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mArguments = getArguments();
        int actionBarBg;
        if (mArguments != null) {
            // If the arguments lack this key, getInt returns 0, and the action bar is then not
            // marked light.
            actionBarBg = mArguments.getInt(ARG_ACTION_BG_RES);
        } else {
            actionBarBg = R.drawable.actionbar_color;
        }
        
        mFadingHelper = (FadingActionBarHelper)new FadingActionBarHelper()
				.actionBarBackground(actionBarBg)
        		.headerLayout(R.layout.header_layout)
        		.contentLayout(R.layout.home_list)
        		.drawerLayout(R.id.drawer_layout)
        		.lightActionBar(
        				actionBarBg == R.drawable.actionbar_color);
        
        mFadingHelper.initActionBar(activity);
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Gson gson = new Gson();
		String json = mAppData.getString("CLASSES_LIST", "");
		// The default for a missing key is an empty string, so a missing entry and an empty one
		// both skip parsing.
		if(!json.isEmpty())
		{
			// The anonymous TypeToken subclass captures ArrayList<CardListChild>, so Gson builds
			// elements of that class rather than generic maps.
			Type listType = new TypeToken<ArrayList<CardListChild>>(){}.getType();
			list = gson.fromJson(json, listType);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		Boolean isDp = settings.getBoolean("IS_DISPLAY_PICTURE", false);
		ImageView blurredDpIv = (ImageView)view.findViewById(R.id.cover_picture);
		
		if(isDp)
		{	
			// Taking the parent of the files directory and adding /files/ leads back to the app's
			// files directory, where display_picture.png is expected.
			File dir = new File(view.getContext().getFilesDir().getParent()+"/files/");				
			File f = new File(dir, "display_picture.png");
			
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
			RoundedImageView dp = (RoundedImageView)view.findViewById(R.id.display_pic_home);
			dp.setImageBitmap(b);
			
            // BlurImage is given a radius of 20, but the blurred result is shown only on API 15
            // and above; older versions show the plain bitmap.
            Bitmap blurred = BlurImage.BlurBitmap(mContext, b, 20);            
            
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                blurredDpIv.setImageBitmap(blurred);                            
    		}            
            else
            {
            	blurredDpIv.setImageBitmap(b);
            }
		}
		else
		{
			blurredDpIv.setImageResource(R.drawable.cover_photo);
		}
		
		String user = mAppData.getString("ACTIVE_USER", "User");
		String emailAddr = mAppData.getString("ACTIVE_USERNAME", "User");
		String emailService = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getString("EMAIL_SERVICE", "sqmail");
		
		if(emailService.contentEquals("o365"))
		{
			emailAddr = emailAddr+"@connect.ust.hk";
		}
		else
		{
			emailAddr = emailAddr+"@stu.ust.hk";
		}
		
		CustomTextView userTextView = (CustomTextView)view.findViewById(R.id.full_name);
		CustomTextView emailTextView = (CustomTextView)view.findViewById(R.id.email_name);
		userTextView.setText(user);
		// Raises the name view above any header views that overlap it.
		userTextView.bringToFront();
		emailTextView.setText(emailAddr);
						
		mCardView = (ListView)view.findViewById(android.R.id.list);
		
		// The header is added before setAdapter because on older platforms ListView rejects
		// addHeaderView once an adapter is set.
		View classesTag = getLayoutInflater(savedInstanceState).inflate(R.layout.listview_tag, null);
		mCardView.addHeaderView(classesTag);
		
		adView = (AdView)view.findViewById(R.id.adView1);	
		// The emulator and the one listed device receive test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("0627de820ae4d7bb")
	    .build();
	    
	    adView.loadAd(adRequest);
		
		CardListAdapter adapter = new CardListAdapter(view.getContext(), R.layout.card_layout, list);
		
		// The animation adapter wraps CardListAdapter and needs the list view set so it can
		// animate rows as they appear, after an initial delay of 300 ms.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = 
				new SwingBottomInAnimationAdapter(adapter);
		swingBottomInAnimationAdapter.setAbsListView(mCardView);
		swingBottomInAnimationAdapter.setInitialDelayMillis(300);
		mCardView.setAdapter(swingBottomInAnimationAdapter);
	
	}
	
	@Override
	  public void onPause() {
	    // The ad is paused before super.onPause, resumed after super.onResume and destroyed in
	    // onDestroy, so it runs only while the fragment is active.
	    adView.pause();
	    super.onPause();
	  }

	  @Override
	  public void onResume() {
	    super.onResume();
	    adView.resume();
	  }

	  @Override
	  public void onDestroy() {
	    adView.destroy();
	    super.onDestroy();
	  }
}
