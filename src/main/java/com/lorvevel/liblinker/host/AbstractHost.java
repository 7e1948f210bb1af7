/*
 * Holds the shared state for one linked device: two byte-array queues (tx and rx), a TxScheduler
 * whose listener sends each scheduled packet through send and forwards timeouts to the
 * data-listener manager, a transport that starts as bypass, and managers for state and data
 * listeners. Subclasses supply the bus lifecycle and sending. mPhysical and mStateMachine are not
 * set here. updateLinkParam swaps in a logger for the link address and passes it to the
 * collaborators. Each queue method locks its own queue and turns exceptions into a logged false or
 * null.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;

import com.lorvevel.liblinker.common.CircularArrayList;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblinker.transport.BypassTransport;
import com.lorvevel.liblinker.transport.H4Transport;
import com.lorvevel.liblinker.transport.NmeaTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

public abstract class AbstractHost {
	
	static final String TAG = "AbstractHost";
	protected int mMaxPacketLength;
	/**
	 * Used as the constructor argument for both queues.
	 */
	static final int MAX_QUEUE_BYTES = 5000;
	
	private CircularArrayList<byte[]> mTxIncome;
	private CircularArrayList<byte[]> mRxIncome;

	protected Context mCtx;
	/**
	 * Starts true. LorvevelLinker sets it on connect and clears it on disconnect or release.
	 */
	private boolean mIsReOpen = true;
	protected AbstractTransport mTransport;
	protected LinkParam mLinkParam;
	protected AbstractPhysical mPhysical;
	
	protected TxScheduler mTxScheduler;
	
	protected HostStateListenerMgr mHostStateListenerMgr;
	protected HostDataListenerMgr mHostDataListenerMgr;
	
	protected LorvevelStateMachine mStateMachine;

	protected LorvevelLogger gLogger;
	
	/* --------------- abstract function --------------- */
	public abstract boolean init();
	public abstract boolean openBus();
	public abstract boolean closeBus();
	public abstract boolean reopen();
	public abstract void releaseResource();
	public abstract boolean isOpened(); 
	public abstract boolean send(byte[] data);
	public abstract void sendToScheduler(TxScheduler.ITxScheduledData data);
	public abstract void unlockScheduler(String identifier);
	
	/**
	 * onScheduleUpdated calls the subclass's send, so scheduled packets take the same path as
	 * direct sends; the boolean that send returns is dropped.
	 */
	protected TxScheduler.TxScheduleListener mTxScheduleListener = new TxScheduler.TxScheduleListener() {
		
		@Override
		public void onScheduleUpdated(byte[] packet) {
			send(packet);
		}

		@Override
		public void onScheduleTimeout(TxScheduler.ITxScheduledData timeoutData) {
			gLogger.d(TAG, "function = onScheduleTimeout");
			mHostDataListenerMgr.onHostScheduleTimeout(timeoutData);
		}
	};
	/* ------------------------------------------------- */
	
	
	public AbstractHost(Context context){
		mCtx = context;
		gLogger = LorvevelLogger.getInstance();
		mTxIncome = new CircularArrayList<byte[]>(MAX_QUEUE_BYTES);
		mRxIncome = new CircularArrayList<byte[]>(MAX_QUEUE_BYTES);
		// mTxScheduleListener is already assigned here, because field initializers run before the
		// constructor body.
		mTxScheduler = new TxScheduler(mCtx, mTxScheduleListener);
		// The transport stays bypass until changeTransport replaces it.
		mTransport = new BypassTransport();
		mHostStateListenerMgr = new HostStateListenerMgr();
		mHostDataListenerMgr = new HostDataListenerMgr();
	}
	
	
	public boolean addHostStateListener(String identifier, HostStateListener listener){
		return mHostStateListenerMgr.addListener(identifier, listener);
	}
	
	public boolean removeHostStateListener(String identifier){
		return mHostStateListenerMgr.removeListener(identifier);
	}
	
	public void clearAllHostStateListener(){
		mHostStateListenerMgr.clearAllListener();
	}
	
	
	public boolean addHostDataListener(String identifier, HostDataListener listener){
		return mHostDataListenerMgr.addListener(identifier, listener);
	}
	
	public boolean removeHostDataListener(String identifier){
		return mHostDataListenerMgr.removeListener(identifier);
	}
	
	public void clearAllHostDataListener(){
		mHostDataListenerMgr.clearAllListener();
	}
	
	
	public void updateLinkParam(LinkParam linkParam){
		mLinkParam = linkParam;
		// The setLogger calls run in order inside one try with an empty catch. An exception at one
		// call therefore skips the calls after it; for example, a null mStateMachine leaves
		// mPhysical with its previous logger.
		gLogger = LorvevelLoggerMgr.getInstance().getLogger(mLinkParam.getLinkAddress());
		try{
			mTxScheduler.setLogger(gLogger);
			mHostStateListenerMgr.setLogger(gLogger);
			mHostDataListenerMgr.setLogger(gLogger);
			mStateMachine.setLogger(gLogger);
			mPhysical.setLogger(gLogger);
		}catch(Exception e){
			
		}				
	}
	
	
	/**
	 * Returns false only when clear throws; the exception is logged.
	 */
	protected boolean clearTxIncome(){
		synchronized (mTxIncome) {
			try {
				mTxIncome.clear();
			} catch (Exception e) {
				gLogger.e(e);
				return false;
			}
		}
		
		return true;
	}
	
	protected boolean addTxIncome(byte[] data){
		synchronized (mTxIncome) {
			try {
				mTxIncome.add(data);
			} catch (Exception e) {
				gLogger.e(e);
				return false;
			}
		}		
		return true;
	}
	
	public int getTxIncomeQueueSize(){
		synchronized (mTxIncome){
			return mTxIncome.size();
		}
	}
	
	/**
	 * Returns null when get(0) throws, with the exception logged. Peek and pop each take the lock
	 * separately, so a peek followed by a pop is not atomic across threads.
	 */
	public byte[] getTxIncomeFront(){
		synchronized (mTxIncome){
			try {
				return mTxIncome.get(0);
			} catch (Exception e) {
				gLogger.e(e);
				return null;
			}
		}
		
	}
	
	public void popTxIncomeFront(){
		synchronized (mTxIncome){
			try {
				mTxIncome.remove(0);
			} catch (Exception e) {
				gLogger.e(e);
			}
		}
		
	}
	
	
	
	/**
	 * The rx methods mirror the tx methods, each locking mRxIncome.
	 */
	protected boolean clearRxIncome(){
		synchronized (mRxIncome) {
			try {
				mRxIncome.clear();
			} catch (Exception e) {
				gLogger.e(e);
				return false;
			}	
		}
		return true;
	}

	
	protected boolean addRxIncome(byte[] data){
		synchronized (mRxIncome) {
			try {
				mRxIncome.add(data);
			} catch (Exception e) {
				gLogger.e(e);
				return false;
			}			
		}
		
		return true;
	}
	
	public int getRxIncomeQueueSize(){
		synchronized (mRxIncome){
			return mRxIncome.size();
		}
	}
	
	public byte[] getRxIncomeFront(){
		synchronized (mRxIncome){
			try {
				return mRxIncome.get(0);
			} catch (Exception e) {
				gLogger.e(e);
				return null;
			}			
		}
	}
	
	public void popRxIncomeFront(){
		synchronized (mRxIncome){
			try {
				mRxIncome.remove(0);
			} catch (Exception e) {
				gLogger.e(e);
			}			
		}
	}
		
	/**
	 * Ascii and H5 log an error and set mTransport to null. A null tsptType throws in the switch,
	 * and any value without a case leaves the transport unchanged.
	 */
	public void changeTransport(AbstractTransport.Type tsptType) {
		switch(tsptType){
			case Bypass:
				mTransport = new BypassTransport();
				break;
			case Nmea:
				mTransport = new NmeaTransport();
				break;
			case Ascii:
			case H5:
				gLogger.e(TAG, "error = not implement yet!!!!!!!!!");
				mTransport = null;
				break;
			case H4:
				mTransport = new H4Transport();
				break;

		}
		
	}
	
	/**
	 * Ignored while mPhysical is null.
	 */
	public void setReconnectParam(int count, int timeout, int interval) {
		if(mPhysical != null)
			mPhysical.setReconnectParam(count, timeout, interval);
	}
	
	public void setReopenFlag(boolean flag) {
		mIsReOpen = flag;
	}
	
	public boolean getReopenFlag() {
		return mIsReOpen;
	}
	
	public LinkParam getLinkParam(){
		return mLinkParam;
	}
	
	public AbstractPhysical getPhysical(){
		return mPhysical;
	}
	
}
