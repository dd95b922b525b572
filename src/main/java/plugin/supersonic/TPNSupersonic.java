package plugin.supersonic;

import android.util.Log;

import br.com.draderex.tpnlibrary.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnlibrary.InterstitialWrapper;
import br.com.draderex.tpnlibrary.TPNAdNetwork;
import br.com.draderex.tpnlibrary.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNInterstitialNetwork;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

/**
 * Bridges Supersonic interstitials and rewarded videos to the TPN wrappers. Every method that uses
 * mMediationAgent requires init to have run first, or it throws NullPointerException.
 */
public class TPNSupersonic extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {
	private String mUserId;
	private String mAppKey;
	private Supersonic mMediationAgent;
	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
	/**
	 * Set by the reward callback, cleared on each show and reported when the rewarded video
	 * closes.
	 */
	private boolean hasReward = false;
	
	@Override
	public void cacheIncentivizedInterstitial(LuaState L) {
	}

	@Override
	public void cacheInterstitial(LuaState L) {
		mMediationAgent.loadInterstitial();
	}

	@Override
	protected void addWrappers() {
		// The assignments keep direct references so the SDK listeners can notify the matching
		// wrapper.
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
	}

	@Override
	public String getModuleName() {
		return "TPNSupersonic";
	}

	@Override
	public boolean hasIncentivizedInterstitialReady(LuaState L) {
		Log.d("TPSupersonic", "hasIncentivizedInterstitialReady - " + mMediationAgent.isRewardedVideoAvailable());
		return mMediationAgent.isRewardedVideoAvailable();
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
		Log.d("TPSupersonic", "hasInterstitialReady - " + mMediationAgent.isInterstitialReady());
		return mMediationAgent.isInterstitialReady();
	}

	@Override
	protected void init(LuaState state) {
		mUserId = state.checkString(1);
		mAppKey = state.checkString(2);

		Log.d("TPSupersonic", "userid: " + mUserId + " mAppKey: " + mAppKey);
		// Registers only one runtime listener across repeated init calls; onExiting clears the
		// field so a later init registers again.
		if (coronaRuntimeEventHandler == null) {
			CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler = new CoronaRuntimeEventHandler());
		}
		
		// Initialize Supersonic
		mMediationAgent = SupersonicFactory.getInstance();
		
		// Initialize Interstitials
		mMediationAgent.setInterstitialListener(mInterstitialListener);
		mMediationAgent.initInterstitial(CoronaEnvironment.getCoronaActivity(), mAppKey, mUserId);

		// Initialize Rewarded Videos
		mMediationAgent.setRewardedVideoListener(mRewardedVideoListener);
		mMediationAgent.initRewardedVideo(CoronaEnvironment.getCoronaActivity(), mAppKey, mUserId);
		
		// Validate Supersonic integration
		IntegrationHelper.validateIntegration(CoronaEnvironment.getCoronaActivity());
	}

	@Override
	public void showIncentivizedInterstitial(LuaState L) {
		// When no video is available nothing is shown, and the wrapper receives no close
		// notification.
		if (mMediationAgent.isRewardedVideoAvailable()) {
			Log.d("TPSupersonic", "showIncentivizedInterstitial");
			// Cleared before showing so a reward from an earlier video does not count for this
			// one.
			hasReward = false;
			mMediationAgent.showRewardedVideo();
		}
	}

	@Override
	public void showInterstitial(LuaState L) {
		if (mMediationAgent.isInterstitialReady()) {
			Log.d("TPSupersonic", "showInterstitial");
			mMediationAgent.showInterstitial();
		}
	}
	
	RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
		
		/**
		 * Invoked when the RewardedVideo ad view has opened.
		 */
		@Override
		public void onRewardedVideoAdOpened() {
			Log.d("TPSupersonic", "onRewardedVideoAdOpened");
		}
		
		/*
		 * Invoked when the RewardedVideo ad view is closed.
		 */ 
		@Override
		public void onRewardedVideoAdClosed() {
			Log.d("TPSupersonic", "onRewardedVideoAdClosed: hasReward? " + hasReward);
			incentivizedInterstitialWrapper.notifyClosed(hasReward);
		}

		/**
		 * Invoked when there is a change in the ad availability status.
		 * 
		 * @param available - change in the ad availability status. 
		 * 
		 *		  available = true - Video is available.
		 *		  available = false - Video is not available.
		 */
		@Override
		public void onVideoAvailabilityChanged(boolean available) {
			Log.d("TPSupersonic", "onVideoAvailabilityChanged : " + available);
			incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);
		}

		/**
		 * Invoked when the user completed the video and should be rewarded. 
		 * 
		 * @param placement - the Placement the user completed a video from.
		 */
		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			Log.d("TPSupersonic", "onRewardedVideoAdRewarded: rewardName=" + placement.getRewardName() + ", rewardAmount=" + placement.getRewardAmount());
			// Reported with the close that follows.
			hasReward = true;
		}

		/**
		 * Invoked when RewardedVideo show Fails.
		 */
		@Override
		public void onRewardedVideoShowFail(SupersonicError supersonicError) {
			Log.d("TPSupersonic", "onRewardedVideoShowFail" + supersonicError.toString() );
		}

		/**
		 * Invoked when the video ad starts playing.
		 */
		@Override
		public void onVideoStart() {
			Log.d("TPSupersonic", "onVideoStart");
			notifyVideoStarted();
		}

		@Override
		public void onVideoEnd() {
			Log.d("TPSupersonic", "onVideoEnd");
			notifyVideoEnded();
		}

		@Override
		public void onRewardedVideoInitSuccess() {
			Log.d("TPSupersonic", "onRewardedVideoInitSuccess");
		}

		@Override
		public void onRewardedVideoInitFail(SupersonicError error) {
			Log.d("TPSupersonic", "onRewardedVideoInitFail : " + error.toString());
			if (error.getErrorCode() == 510){
				Log.d("TPSupersonic", "onRewardedVideoInitFail - errorMessage: " + error.getErrorMessage());
			}
		}
	};
	
	InterstitialListener mInterstitialListener = new InterstitialListener() {
		/*
		 * This method lets you know that the interstitial ad has been loaded.
		 */
		@Override
		public void onInterstitialReady() {
			// Both load outcomes go to the same wrapper call, with true for loaded and false for
			// failed.
			interstitialWrapper.notifyInterstitialLoaded(true);
		}

		/*
		 * Invoked when the interstitial loading process has failed.
		 */
		@Override
		public void onInterstitialLoadFailed(SupersonicError error) {
			interstitialWrapper.notifyInterstitialLoaded(false);
		}

		/*
		 * Invoked when the Interstitial Ad Unit has opened.
		 */
		@Override
		public void onInterstitialOpen() {}

		/**
		 * Invoked when the ad is closed.
		 */
		@Override
		public void onInterstitialClose() {
			Log.d("TPSupersonic", "onInterstitialAdClosed" );			
			interstitialWrapper.notifyInterstitialClosed();
		}

		/**
		 * Invoked when the interstitial is clicked
		 */
		@Override
		public void onInterstitialClick() {
			Log.d("TPSupersonic", "onInterstitialAdClicked");
		}

		@Override
		public void onInterstitialShowSuccess() {
			Log.d("TPSupersonic", "onInterstitialShowSuccess");
			
		}

		@Override
		public void onInterstitialShowFailed(SupersonicError error) {
			Log.d("TPSupersonic", "onInterstitialShowFail : " + error.toString());
		}

		@Override
		public void onInterstitialInitFailed(SupersonicError error) {
			Log.d("TPSupersonic", "onInterstitialInitFail : " + error.toString());
		}

		@Override
		public void onInterstitialInitSuccess() {
			Log.d("TPSupersonic", "onInterstitialInitSuccess");
		}
	};

	/**
	 * Implements the Corona runtime event handler that will be called when the runtime
	 * begins suspended execution or when it resumes.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		@Override
		public void onLoaded(CoronaRuntime runtime) {
		}

		@Override
		public void onStarted(CoronaRuntime runtime) {
			// Called when the runtime's Lua state is ready to be used.
		}

		@Override
		public void onSuspended(CoronaRuntime runtime) {
			// Called when the runtime begins suspended execution such as when a new activity has been launched,
			// the app has been suspended, the device has been put to sleep, etc.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mMediationAgent != null) mMediationAgent.onPause(CoronaEnvironment.getCoronaActivity());
				}
			});
			
		}

		@Override
		public void onResumed(CoronaRuntime runtime) {
			// Called when the runtime resumes from suspended execution.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mMediationAgent != null) mMediationAgent.onResume(CoronaEnvironment.getCoronaActivity());
				}
			});
		}

		@Override
		public void onExiting(CoronaRuntime runtime) {
			// This removes the listener
			CoronaEnvironment.removeRuntimeListener(this);
			// Lets the next init register a fresh listener, since this one has just been removed.
			coronaRuntimeEventHandler = null;
		}
	}
}
