package com.EV3.PadPlus;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class EV3PadPlus extends Activity {
    
    // Message types sent from the BluetoothEV3Service Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    
    // Key names received from the BluetoothEV3Service Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
    // Debugging
    private static final String TAG = "EV3 PadPlus";
    private static final boolean D = true;
    
    // Layout Views
	private TextView mTitle;
	private CheckBox mReverse;
	private Button mConnectButton;
    private DrawView drawView;
    private BarView barView1;
    private BarView barView2;
    private FrameLayout parent1,parent2,parent3;
    private Runnable tUpdateTimeTask;
    private Handler tHandler;
    private PowerManager.WakeLock wl;
    private boolean runxy = false;
    private boolean runz = false;
    private boolean runzz = false;
    private boolean reverse = false;
  
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the EV3 service
    private BluetoothEV3Service mEV3Service = null;

    private SValue x = new SValue((byte)0,false);
    private SValue y = new SValue((byte)0,false);
    private SValue z = new SValue((byte)0,false);
    private SValue zz = new SValue((byte)0,false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(D) Log.e(TAG, "ON CREATE");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

    	// Set up the custom title
        mTitle = findViewById(R.id.title_left_text);
        mTitle.setText(R.string.app_name);
        // The right-hand title view replaces the left one here, so all later status text goes to
        // the right side.
        mTitle = findViewById(R.id.title_right_text);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Msg("Bluetooth is not available");
            finish();
            return;
        }else{
        	//Maintain screen on
        	wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "ON START");

        // If BT is not on, request that it be enabled.
        // setupApp() will then be called during onActivityResult, unless it already ran
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else if (mEV3Service == null) {setupApp();}
    }

	/**
	 * Builds the pad and bar views, wires the controls, creates the service and starts the motor
	 * update loop. It runs only once Bluetooth is on.
	 */
	private void setupApp() {
		if(D) Log.d(TAG, "setup");

        parent1 = findViewById(R.id.bg);
        drawView = new DrawView(this,x,y);
        parent1.addView(drawView);
        drawView.setBackgroundColor(Color.CYAN);
        parent2 = findViewById(R.id.lg);
        barView1 = new BarView(this,z,1);
        parent2.addView(barView1);
        barView1.setBackgroundColor(Color.BLUE);
        parent3 = findViewById(R.id.sg);
        barView2 = new BarView(this,zz,2);
        parent3.addView(barView2);
        barView2.setBackgroundColor(Color.BLUE);
        
        mReverse = findViewById(R.id.checkBox1);
        mReverse.setChecked(reverse);
        mReverse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				reverse = isChecked;
			}
        });
        
        mConnectButton = findViewById(R.id.button1);
        mConnectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only browse for devices while listening (not connecting or connected)
				if(mEV3Service.getState() == BluetoothEV3Service.STATE_NONE){
					startDeviceList();
				}
			}
		});

        // Initialize the BluetoothEV3Service to perform bluetooth connections
        mEV3Service = new BluetoothEV3Service(this, mHandler);
        
        // The loop sends a value only when its state flag is set. It then clears the flag, so
        // values that have not changed are not sent again.
        tUpdateTimeTask = new Runnable(){
        	public void run() {
        		// Push pending pad and bar changes to the motors while connected
        		if(mEV3Service.getState() == BluetoothEV3Service.STATE_CONNECTED ){
			    	// Reverse is read only when a value changes, so toggling it while a motor is
			    	// running takes effect at the next change.
			    	byte dir = 1;
		        	if(reverse)dir = -1;
		        	if(x.state || y.state){
		            	if(x.value == 0 && y.value == 0){
			        		// This stops the pair started below as 1 and 2; 3 combines those two
			        		// values.
			        		mEV3Service.EV3.stopEngine((byte)3,true);
			        		runxy = false;
			        	}else{
				        	// Both sides start at full y speed, and the side toward x is slowed by
				        	// |x| percent. For example, y=80 and x=-50 give tmp=40, so the right
				        	// side runs at 40 and the left at 80. With x=0 both sides stay at 80.
				        	byte sl = (byte) (y.value*dir);
				        	byte sr = (byte) (y.value*dir);
				        	double tmp = y.value * ((100-Math.abs(x.value)) / 100.0);
				        	if(x.value < 0){
				        		 sr = (byte) (dir*tmp);
				        	}else{
				        		 sl = (byte) (dir*tmp);
				        	}
			        		// The first nonzero value after a stop uses startEngine. Later values
			        		// only change speed until the pad returns to 0 and resets runxy.
			        		if(!runxy){
				        		mEV3Service.EV3.startEngine((byte)1,sl);
				        		mEV3Service.EV3.startEngine((byte)2,sr);
				        		runxy = true;
			        		}else{
				            	mEV3Service.EV3.speedEngine((byte)1,sl);
				            	mEV3Service.EV3.speedEngine((byte)2,sr);
			        		}
			        	}
		        		// Both flags are cleared together because one send already covers a change
		        		// on either axis.
		        		x.state = false;
		        		y.state = false;
		        	}if(z.state){
		            	if(z.value == 0){
		            		mEV3Service.EV3.stopEngine((byte)4,true);
		            		runz = false;
		            	}else{
			        		// The runz flag works like runxy for the single motor 4.
			        		if(!runz){
				        		mEV3Service.EV3.startEngine((byte)4,(byte) (z.value *dir));
		            			runz = true;
			        		}else{
				        		mEV3Service.EV3.speedEngine((byte)4,(byte) (z.value *dir));
			        		}
		            	}
		        		z.state = false;
		        	}if(zz.state){
		            	if(zz.value == 0){
		            		mEV3Service.EV3.stopEngine((byte)8,true);
		            		runzz = false;
		            	}else{
			        		// The runzz flag works like runxy for motor 8.
			        		if(!runzz){
				        		mEV3Service.EV3.startEngine((byte)8,(byte) (zz.value *dir));
		            			runzz = true;
			        		}else{
				        		mEV3Service.EV3.speedEngine((byte)8,(byte) (zz.value *dir));
			        		}
		            	}
		            	zz.state = false;
		        	} 
        		}
        		// Until onDestroy, the loop reschedules itself every 200 ms even when no connection
        		// exists, so it resumes sending as soon as the state reaches STATE_CONNECTED.
        		tHandler.postDelayed(this,200);
            }
        }; 
        tHandler = new Handler();
        tHandler.removeCallbacks(tUpdateTimeTask);
        // The first tick runs 100 ms after setup.
        tHandler.postDelayed(tUpdateTimeTask,100);
	}
	
    @Override
    public synchronized void onResume() {
        super.onResume();
        if(D) Log.e(TAG, "ON RESUME");
        // The wake lock is held only between onResume and onPause, which keeps the screen on while
        // the pad is visible.
        wl.acquire();
        if (mEV3Service != null) {
            // Listening restarts only when not connected. A connecting or connected session is
            // left alone.
            if (mEV3Service.getState() == BluetoothEV3Service.STATE_NONE) {
                mEV3Service.start();
            }
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if(D) Log.e(TAG, "ON PAUSE");
        wl.release();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(D) Log.e(TAG, "ON STOP");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth EV3 service
        if (mEV3Service != null) mEV3Service.stop();
        // End the update loop, which would otherwise keep rescheduling itself
        if (tHandler != null) tHandler.removeCallbacks(tUpdateTimeTask);
        if(D) Log.e(TAG, "ON DESTROY");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(D) Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
	        case REQUEST_CONNECT_DEVICE:
	            if (resultCode == Activity.RESULT_OK) {
	                // Get the device MAC address
	                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	                // Get the BLuetoothDevice object
	                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	                // Attempt to connect to the device
	                mEV3Service.connect(device);
	            }
	            break;
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up the app unless an earlier start already did
                if (mEV3Service == null) setupApp();
            } else {
                // User did not enable Bluetooth or an error occurred
                Log.d(TAG, "BT not enabled");
                Msg(R.string.bt_not_enabled_leaving);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.scan:
            // Launch the DeviceListActivity to see devices and do scan
            startDeviceList();
            return true;
        case R.id.quit:
            finish();
            return true;
        }
        return false;
    }

    private void startDeviceList(){
        //Find devices
        Intent serverIntent = new Intent(EV3PadPlus.this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }
    // The Handler that gets information back from the BluetoothEV3Service
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                switch (msg.arg1) {
                case BluetoothEV3Service.STATE_CONNECTED:
                    mTitle.setText(R.string.title_connected_to);
                    // The name comes from an earlier MESSAGE_DEVICE_NAME. If none has arrived yet,
                    // mConnectedDeviceName is still null.
                    mTitle.append(mConnectedDeviceName);
                    break;
                case BluetoothEV3Service.STATE_CONNECTING:
                    mTitle.setText(R.string.title_connecting);
                    break;
                case BluetoothEV3Service.STATE_NONE:
                    mTitle.setText(R.string.title_not_connected);
                    break;
                }
                break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                Msg("Connected to " + mConnectedDeviceName);
                break;
            case MESSAGE_TOAST:
                Msg(msg.getData().getString(TOAST));
                break;
            }
        }
    };

    // Send a message to the user
    private void Msg(String m){
    	Toast.makeText(this, m, Toast.LENGTH_LONG).show();
    }
    
    /**
     * String resource ids are shown as a short toast.
     */
    private void Msg(int  m){
    	Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }
}
