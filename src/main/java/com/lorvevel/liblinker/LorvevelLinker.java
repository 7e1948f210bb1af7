/*
 * Keeps one host per Bluetooth address string and routes connect, init, disconnect, send, listener
 * and release calls for that address to its host. connect checks the address, fetches the
 * BluetoothManager and adapter from the context, reuses a host that is not opened or creates a
 * GeneralHost, then registers listeners, updates the link parameters, opens the bus and sets the
 * reopen flag. Connect and disconnect serialize on a dedicated lock; send and the release methods
 * lock the map itself, while init, isConnected and the listener calls read it without a lock.
 */
package com.lorvevel.liblinker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.GeneralHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.HashMap;
import java.util.Map;

public class LorvevelLinker {
	static final String TAG = "LorvevelLinker";

	private final Context mCtx;		
	private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Serializes connect and disconnect so that two calls for one address cannot both create or
     * open a host; connect takes the map's monitor only around its lookup and insert.
     */
    private final Object mConnectionLock = new Object();
	/**
	 * Entries are added only by connect, and only after the address passes checkBluetoothAddress,
	 * so every key is a well-formed address string.
	 */
	private HashMap<String, AbstractHost> mNameHostMap;
	private LorvevelLogger gLogger = LorvevelLogger.getInstance();
	
	
	public LorvevelLinker(Context context){
		gLogger.d(TAG, "variable = Ver:3.4.2.2022101918");
		mCtx = context;		
		mNameHostMap = new HashMap<String, AbstractHost>();
	}

	public GeneralHost connect(SppLinkParam param, HashMap<String, HostStateListener> hostStateListenerList){
		return connect((LinkParam)param, hostStateListenerList);
	}
	
	public GeneralHost connect(GattLinkParam param, HashMap<String, HostStateListener> hostStateListenerList){
		return connect((LinkParam)param, hostStateListenerList);
	}
	
	/**
	 * Both public overloads funnel here. Returns null for a malformed address, a missing
	 * BluetoothManager or adapter, a missing remote device, or a host that is already opened. The
	 * cast on return holds because this method is the only one that inserts into the map, and it
	 * inserts only GeneralHost instances.
	 */
	private GeneralHost connect(LinkParam connectParam, HashMap<String, HostStateListener> hostStateListenerList){	
		gLogger.d(TAG, "function = connect(), variable = bdAddr: " + connectParam.getLinkAddress() + "; linkType: " + connectParam.getLinkType());
	
		synchronized (mConnectionLock) {
			final String address = connectParam.getLinkAddress();
			
			if (!BluetoothAdapter.checkBluetoothAddress(address)) { // check address format firstly
				gLogger.e(TAG, "error = not a valid Bluetooth address: " + address);
				return null;
			}
			// Get a reference to BluetoothAdapter through BluetoothManager.
            if (mBluetoothManager == null) {
                // The manager is cached after the first successful lookup, but the adapter below
                // is re-read on every connect.
                mBluetoothManager = (BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                	gLogger.e(TAG, "error = cannot obtain BluetoothManager.");
                    return null;
                }
            }

            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
            	gLogger.e(TAG, "error = cannot obtain a BluetoothAdapter.");
                return null;
            }

            BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);           
			if (bluetoothDevice == null) {
			    gLogger.e(TAG, "error = device not found.");
			    return null;
			}
			
			AbstractHost host;
			synchronized (mNameHostMap) {
			// An existing host that is not opened is reused, so a reconnect keeps its registered
			// listeners and other state; only a host reporting isOpened() makes connect return
			// null.
			host = mNameHostMap.get(address);
			
			if(host == null) // new one
			{
				gLogger.d(TAG, "state = create a new host");
				host = new GeneralHost(mCtx, connectParam);				
				mNameHostMap.put(address, host);
			}
			else if(host != null && host.isOpened())	// opened device
			{
				gLogger.d(TAG, "state = device is already connected: " + address);
				return null;
			}
			} // SyncMap
			
			// hostStateListenerList must not be null, since its entrySet is read directly; an
			// empty map adds no listeners.
			for(Map.Entry<String, HostStateListener> entry : hostStateListenerList.entrySet())
			{		
				host.addHostStateListener(entry.getKey(), entry.getValue());			
			}
			// Runs before openBus so that the host opens with the new parameters and with the
			// logger for this address.
			host.updateLinkParam(connectParam);						
			
			host.openBus();
			
			// The flag is set even when openBus returns false, because that result is ignored.
			host.setReopenFlag(true);
		
		return  (GeneralHost) host;
		}// ConnectionLock
	}// connect

	/**
	 * Returns false for a malformed address or one with no host; otherwise it returns the host's
	 * own init result.
	 */
	public boolean init(String bdAddr) {
		if (!BluetoothAdapter.checkBluetoothAddress(bdAddr)) { // check address format firstly
			gLogger.e(TAG, "error = not a valid Bluetooth address: " + bdAddr);
			return false;
		}
			
		if (!mNameHostMap.containsKey(bdAddr)){
			gLogger.e(TAG, "error = not a connected device: " + bdAddr);
			return false;
		}
		
		return mNameHostMap.get(bdAddr).init();
	}// init
	
	
	/**
	 * The host stays in the map after closeBus, so a later connect can reuse it; only the release
	 * methods remove entries.
	 */
	public boolean disconnect(String bdAddr) {
		synchronized (mConnectionLock) {
			if (!BluetoothAdapter.checkBluetoothAddress(bdAddr)) { // check address format firstly
				gLogger.e(TAG, "error = not a valid Bluetooth address: " + bdAddr);
				return false;
			}
			
			if (!mNameHostMap.containsKey(bdAddr)){
				gLogger.e(TAG, "error = not a connected device: " + bdAddr);
				return false;
			}
			
			setReopenFlag(bdAddr, false);			
			return mNameHostMap.get(bdAddr).closeBus();
		}// ConnectionLock
	}// disconnect
	
	
	/**
	 * A malformed address and an unknown address both log an error and return false; otherwise the
	 * result is the host's isOpened().
	 */
	public boolean isConnected(String bdAddr) {
		if (!BluetoothAdapter.checkBluetoothAddress(bdAddr)) { // check address format firstly
			gLogger.e(TAG, "error = not a valid Bluetooth address: " + bdAddr);
			return false;
		}
		
		if (!mNameHostMap.containsKey(bdAddr)){
			gLogger.e(TAG, "error = not a connected device: " + bdAddr);
			return false;
		}
		return mNameHostMap.get(bdAddr).isOpened();
	}// isConnected	
	
	/**
	 * Unlike connect, this does not check the address format; a missing host gives false.
	 */
	public boolean addHostListener(String bdAddr, String identifier, HostStateListener listener){
		AbstractHost host = mNameHostMap.get(bdAddr);
		if(host != null)
			return host.addHostStateListener(identifier, listener);
		else
		{
			gLogger.e(TAG, "error = not a connected device: " + bdAddr);
			return false;
		}
	}
	
	public boolean removeHostListener(String bdAddr, String identifier){
		AbstractHost host = mNameHostMap.get(bdAddr);
		if(host != null)
			return host.removeHostStateListener(identifier);
		else {
			gLogger.e(TAG, "error = not a connected device: " + bdAddr);
			return false;
		}
	}
	
	
	public AbstractHost getHost(String bdAddr)
	{
		return mNameHostMap.get(bdAddr);
	}
	
	/**
	 * Returns UNKNOWN when no host exists for the address.
	 */
	public LinkTypeEnum getLinkType(String bdAddr)
	{
		AbstractHost host = mNameHostMap.get(bdAddr);
		if(host == null)
			return LinkTypeEnum.UNKNOWN;
		else		
			return host.getLinkParam().getLinkType();
	}
	
	public Context getContext() {
		return mCtx;
	}
	
	/**
	 * Does nothing when no host exists for the address.
	 */
	public void changeTransport(String bdAddr, AbstractTransport.Type tsptType) {		
		AbstractHost host = mNameHostMap.get(bdAddr);
		if(host != null)
			host.changeTransport(tsptType);
	}

	/**
	 * Holding the map lock across the check and the send means the release methods, which take the
	 * same lock, cannot remove the host between isConnected and getHost.
	 */
	public boolean send(String bdAddr, byte[] data){
		synchronized (mNameHostMap) {	
			if(!isConnected(bdAddr))
				return false;			
			else {
				return getHost(bdAddr).send(data);
			}
		}
	}// send
		
	
	/**
	 * Each host is handled in its own try, so an exception from one host is logged and the loop
	 * moves on. The map is cleared only after the loop, because removing entries while iterating
	 * values() would throw ConcurrentModificationException.
	 */
	public void releaseAllResource(){		
		gLogger.d(TAG, "function = releaseAllResource()");
		synchronized (mNameHostMap) {			
			for(AbstractHost host:mNameHostMap.values())
			{
				try{
					if(host == null)
						gLogger.d(TAG, "state = host is null");
					else {
						host.clearAllHostDataListener();
						host.clearAllHostStateListener();
						if(host.isOpened()){
							host.setReopenFlag(false);
							host.closeBus();
						}
						host.releaseResource();
					}
				}
				catch(Exception e){
					gLogger.e(e);
				}
			}	
			mNameHostMap.clear();
		} // SyncMap
	}// releaseAllResource
	
	
	/**
	 * Unlike releaseAllResource, there is no try here, so an exception from the host propagates
	 * and the entry stays in the map.
	 */
	public void releaseResource(String bdAddr)
	{
		gLogger.d(TAG, "function = releaseResource(): " + bdAddr);
		
		synchronized (mNameHostMap) {
		AbstractHost host = mNameHostMap.get(bdAddr);
		if(host == null)
			gLogger.d(TAG, "state = host is null");
		else {
			host.clearAllHostDataListener();
			host.clearAllHostStateListener();
			if(host.isOpened()){
				host.setReopenFlag(false);
				host.closeBus();
			}
			host.releaseResource();
			mNameHostMap.remove(bdAddr);
		}
		} // SyncMap
	}

	
	/**
	 * Assumes a host exists for the address; disconnect calls it only after its containsKey check.
	 */
	private void setReopenFlag(String bdAddr, boolean flag)
	{
		AbstractHost host = mNameHostMap.get(bdAddr);
		host.setReopenFlag(flag);
	}
	
	
} // LorvevelLinker
