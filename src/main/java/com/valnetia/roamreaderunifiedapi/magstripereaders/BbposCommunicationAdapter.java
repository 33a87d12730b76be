/*
 * Connects an audio-jack BBPOS swiper to the CommunicationAdapterInterface. open creates and
 * configures one SwiperController with an inner listener and asks whether the swiper is present;
 * onSwiperHere then reports success or failure through the connection callback. execute sends
 * version and KSN requests to the Runner. Swipe waits go through a bounded queue, and the
 * commandRunning flag lets only one queued swiper action start at a time. Listener events clear
 * that flag and drain the queue again, route results to the stored KSN or swipe callback by
 * checking runningCommand, and drop each callback once it has been answered. setContext must be
 * called before open.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.content.Context;

import com.bbpos.swiper.SwiperController;
import com.bbpos.swiper.SwiperController.SwiperControllerState;
import com.bbpos.swiper.SwiperController.SwiperStateChangedListener;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommunicationAdapterInterface;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;
import com.valnetia.roamreaderunifiedapi.utils.Runner;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class BbposCommunicationAdapter implements CommunicationAdapterInterface {
    private final static String TAG = BbposCommunicationAdapter.class.getSimpleName();
    private Context context;
    private SwiperController swiperController;
    /**
     * Set when RetrieveKSN is executed; cleared after onGetKsnCompleted answers for RetrieveKSN or
     * after onTimeout.
     */
    private CommandCallback ksnCallback;
    /**
     * Set when WaitForMagneticCardSwipe is executed; cleared after a decode result, a decode
     * error, a timeout, or a failed start in processCommandQueue.
     */
    private CommandCallback swipeCallback;
    /**
     * Comes from the latest open and receives the open outcome from onSwiperHere and onClose from
     * onDeviceUnplugged.
     */
    private ConnectionCallback connectionCallback;
    /**
     * True while a queued command has started or stopped the swiper and the listener has not yet
     * reported back; getAndSet in processCommandQueue lets only one caller through.
     */
    private final AtomicBoolean commandRunning = new AtomicBoolean(false);
    /**
     * Holds at most 20 commands; ArrayBlockingQueue.add throws IllegalStateException when it is
     * full.
     */
    private final ArrayBlockingQueue<Command> commandQueue = new ArrayBlockingQueue<>(20);
    /**
     * The last command passed to execute; listener events compare against it to choose which
     * callback hears an error or a KSN.
     */
    private Command runningCommand; // for verification.

    @Override
    public void open(DeviceConnectionInfo device, ConnectionCallback callback) {
        // Without a context no SwiperController can be created, so open fails at once and the
        // previous connectionCallback is kept.
        if (context == null) {
            if (callback != null)
                callback.onOpenError(DeviceStatus.OPEN_DEVICE_FAILED);
            return;
        }
        this.connectionCallback = callback;
        // The controller is created once and reused by later opens until close deletes it.
        if (swiperController == null) initSwiper(context);

        LogUtils.write(TAG, "initReader: Swiper state = " + swiperController.getSwiperControllerState());

        // open reports nothing itself. If the swiper is busy, no presence check starts here, and
        // the outcome waits for later listener events such as onDevicePlugged.
        if (swiperController.getSwiperControllerState() == SwiperControllerState.STATE_IDLE) {
            swiperController.isSwiperHere(); // result arrives through onSwiperHere
        }
    }

    @Override
    public void close(final String message, ConnectionCallback callback) {
        // Clearing the flag and queue first drops any swipe waits that have not started yet.
        commandRunning.set(false);
        commandQueue.clear();

        if (swiperController != null) {
            // An active swipe is stopped before the controller is deleted. Setting the field to
            // null makes the next open build a fresh controller through initSwiper.
            if (swiperController.getSwiperControllerState() != SwiperControllerState.STATE_IDLE)
                swiperController.stopSwiper();
            swiperController.deleteSwiper();
            swiperController = null;
        }
    }

    @Override
    public void cancelOpen() {

    }

    @Override
    public boolean cancelExecute() {
        // Returns true without stopping anything on the swiper.
        return true;
    }

    @Override
    public void execute(Command command, String arguments, int timeout, CommandCallback callback) {
        if (command == null) return;
        // Recorded before dispatch so that asynchronous listener events can tell which request
        // they belong to. Commands outside the three cases are recorded but otherwise ignored.
        runningCommand = command;

        switch (command) {
            case ReadVersion:
                readFirmwareVersion(callback);
                break;
            case RetrieveKSN:
                this.ksnCallback = callback;
                requestKsn();
                break;
            case WaitForMagneticCardSwipe:
                // The timeout is applied before queuing and is skipped when there is no
                // controller. In that case processCommandQueue answers the swipe callback with
                // ReaderNotInitialized.
                setSwipeTimeout(timeout);
                this.swipeCallback = callback;
                enqueueCommand(command);
                break;
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean isConnected() {
        if (swiperController == null) return false;
        return swiperController.isDevicePresent();
    }

    @Override
    public CommunicationType getActiveCommunicationType() {
        return CommunicationType.AudioJack;
    }

    @Override
    public void triggerRki(String commandId, DeviceConnectionInfo device, CommandCallback callback) {
        // not applicable
    }

    private void requestKsn() {
        // getSwiperKsn runs on the Runner. Its answer comes back through onGetKsnCompleted,
        // onError, onInterrupted or onTimeout.
        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                if (swiperController != null) swiperController.getSwiperKsn();
            }
        });
    }

    private void processCommandQueue() {
        // getAndSet flips false to true atomically. A second caller sees true and only logs, and
        // its command stays queued for the next drain.
        if (commandRunning.getAndSet(true) == false) {
            try {
                final Command nextCommand = commandQueue.poll();
                if (nextCommand == null) {
                    commandRunning.set(false);
                    return;
                }

                LogUtils.write(TAG, "about to execute command: " + nextCommand);

                if (swiperController != null) {
                    SwiperControllerState state = getSwiperState();
                    switch (nextCommand) {
                        case WaitForMagneticCardSwipe:
                            // After startSwiper the flag stays set. onWaitingForCardSwipe, a
                            // decode event, an error, an interrupt or a plug event clears it and
                            // calls this method again.
                            if (SwiperControllerState.STATE_IDLE == state) {
                                swiperController.startSwiper();
                                return; //does not clear command running!!!
                            }
                            LogUtils.write(TAG, "swiper not idle. not starting swiper");
                            // A busy swiper makes the swipe wait fail at once, and the callback is
                            // dropped so later events do not answer it again.
                            if (swipeCallback != null) {
                                swipeCallback.onError(nextCommand, ErrorCode.ReaderGeneralError, "swiper not idle", null);
                            }
                            swipeCallback = null;
                            break;
                        case StopWaitingForMagneticCardSwipe:
                            // stopSwiper is only called when the swiper is not idle. Like a start,
                            // it leaves the flag set until a listener event arrives.
                            if (SwiperControllerState.STATE_IDLE != state) {
                                swiperController.stopSwiper();
                                return; //does not clear command running!!!
                            }
                            LogUtils.write(TAG, "swiper idle. not stopping swiper");
                            break;
                        default:
                            LogUtils.write(TAG, "no action for command. clearing command running flag");
                            break;
                    }
                } else {
                    LogUtils.write(TAG, "swiperController is not initialized");
                    //Send the error message back to the controller.
                    if (swipeCallback != null) {
                        swipeCallback.onError(nextCommand, ErrorCode.ReaderNotInitialized, "", null);
                    }
                    swipeCallback = null;
                }
            } catch (IllegalStateException e) {
                LogUtils.write(TAG, "illegal state exception: " + e.toString());
            }

            commandRunning.set(false);
            // The recursion handles one command per call. It stops once the queue is empty or a
            // command leaves the flag set.
            if (commandQueue.size() > 0) processCommandQueue();
        } else {
            LogUtils.write(TAG, "unable to execute next command. command already running");
        }
    }

    private void configureSwiper() {
        swiperController.setDetectDeviceChange(true);
        swiperController.setFskRequired(false);
        // This value is replaced for each swipe request by setSwipeTimeout in execute.
        swiperController.setSwipeTimeout(-1.0);
        swiperController.setChargeUpTime(0.6);
        swiperController.setKsnChargeUpTime(0.6);
    }

    private SwiperControllerState getSwiperState() {
        // A missing controller is reported as STATE_WAITING_FOR_DEVICE, so callers such as the
        // decode-error log need no null check.
        if (swiperController == null) return SwiperControllerState.STATE_WAITING_FOR_DEVICE;
        return swiperController.getSwiperControllerState();
    }

    private void initSwiper(Context context) {
        SwiperStateListener swiperStateListener = new SwiperStateListener();
        // The application context is passed, so the controller holds the application-wide context
        // rather than the one given to setContext. The listener is bound here for the controller's
        // whole life.
        swiperController = SwiperController.createInstance(context.getApplicationContext(), swiperStateListener);
        configureSwiper();
    }

    @Override
    public void startCalibration(CalibrationListener calibrationListener) {

    }

    @Override
    public void stopCalibration() {

    }

    private void readFirmwareVersion(final CommandCallback commandCallback) {
        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // The empty default keeps the result text buildable when there is no controller or
                // the call throws. For example, with no controller the text is "Firmware version :
                // API Version: " followed by the API version.
                String version = "";

                try {
                    if (swiperController != null) version = swiperController.getSwiperFirmwareVersion();
                } catch (NullPointerException e) {
                    LogUtils.writeError(TAG, e.toString());
                }

                final String result = "Firmware version : " + version + " API Version: " + SwiperController.getSwiperAPIVersion();
                // The text is sent as bytes from String.getBytes in the platform default charset.
                if (commandCallback != null)
                    commandCallback.onSuccess(Command.ReadVersion, result.getBytes());
                // Cleared from the Runner thread only while ReadVersion is still the recorded
                // command, so a newer command set by execute is kept.
                if (runningCommand == Command.ReadVersion) runningCommand = null;
            }
        });
    }

    private void setSwipeTimeout(int timeout) {
        // Without a controller this does nothing, and the initial timeout from configureSwiper
        // does not exist either.
        if (swiperController == null) return;
        swiperController.setSwipeTimeout(timeout);
    }

    private void enqueueCommand(Command command) {
        // add throws IllegalStateException once 20 commands are waiting. Otherwise the queue is
        // drained right away if no command is running.
        commandQueue.add(command);
        processCommandQueue();
    }

    /**
     * Receives every SwiperController event. Most handlers end by clearing commandRunning and
     * calling processCommandQueue, which is how queued commands advance.
     */
    private final class SwiperStateListener implements SwiperStateChangedListener {
        @Override
        public void onWaitingForDevice() {
            LogUtils.write(TAG, "onWaitingForDevice");
        }

        @Override
        public void onDevicePlugged() {
            LogUtils.write(TAG, "onDevicePlugged");
            try {
                // When plugged in while idle, presence is checked again so that onSwiperHere can
                // report the open result. A state exception becomes an open error with UNKNOWN.
                if (getSwiperState() == SwiperControllerState.STATE_IDLE) {
                    swiperController.isSwiperHere();
                }
            } catch (IllegalStateException e) {
                LogUtils.write(TAG, "Invalid state");
                connectionCallback.onOpenError(DeviceStatus.UNKNOWN);
            }

            LogUtils.write(TAG, "device plugged in. clearing command running flag");
            // Plugging in clears the flag even if a started command never reported back, so the
            // next queued command can run.
            commandRunning.set(false);
            processCommandQueue();
        }

        @Override
        public void onDeviceUnplugged() {
            LogUtils.write(TAG, "onDeviceUnplugged");
            if (connectionCallback != null) {
                // onClose receives an empty string. The flag and queue are reset so stale swipe
                // waits do not start on the next device.
                connectionCallback.onClose("");
            } else {
                LogUtils.write(TAG, "Connection callback is null.");
            }
            LogUtils.write(TAG, "device disconnected. clearing command running flag and command queue");
            commandRunning.set(false);
            commandQueue.clear();
        }

        @Override
        public void onError(String message) {
            LogUtils.write(TAG, "onError:: $message");
            // The error goes to the callback of the recorded command only. Neither callback is
            // cleared here, so a later event can still answer it.
            if(runningCommand == Command.RetrieveKSN && ksnCallback != null) {
                ksnCallback.onError(Command.RetrieveKSN, ErrorCode.ERROR_READING_KSN, message, null);
            } else if(runningCommand == Command.WaitForMagneticCardSwipe && swipeCallback != null) {
                swipeCallback.onError(Command.WaitForMagneticCardSwipe, ErrorCode.ReaderGeneralError, message, null);
            }
            commandRunning.set(false);
            processCommandQueue();
        }

        @Override
        public void onNoDeviceDetected() {
            LogUtils.write(TAG, "onNoDeviceDetected");
        }

        @Override
        public void onWaitingForCardSwipe() {
            LogUtils.write(TAG, "onWaitingForCardSwipe");
            // Clearing the flag while the swiper waits for a card lets a queued command, such as a
            // stop, run during the wait.
            swipeCallback.onProgress(Command.WaitForMagneticCardSwipe,
                    ProgressMessage.WaitingforCardSwipe, "Waiting for card swipe...");
            LogUtils.write(TAG, "waiting for swipe. clearing command running flag");
            commandRunning.set(false);
            processCommandQueue();
        }

        @Override
        public void onInterrupted() {
            LogUtils.write(TAG, "onInterrupted");
            ErrorCode errorCode = ErrorCode.ReaderInterrupted;

            // The KSN callback takes priority while a KSN request is running; only one pending
            // callback is notified per interruption.
            if (ksnCallback != null && runningCommand == Command.RetrieveKSN) {
                ksnCallback.onError(Command.RetrieveKSN, errorCode, null, null);
            } else if (swipeCallback != null) {
                swipeCallback.onError(Command.WaitForMagneticCardSwipe, errorCode, null, null);
            } else {
                LogUtils.writeInfo(TAG, "onInterrupted::failed to notify handler of error::" + errorCode.toString());
            }

            LogUtils.write(TAG, "interrupted. clearing command running flag");
            commandRunning.set(false);
            processCommandQueue();
        }

        @Override
        public void onTimeout() {
            LogUtils.write(TAG, "onTimeout");
            // The KSN callback is checked first whatever runningCommand holds. Only one callback
            // is notified and cleared per timeout.
            if (ksnCallback != null) {
                ksnCallback.onError(Command.RetrieveKSN, ErrorCode.ReaderTimeout, null, null);
                ksnCallback = null;
            } else if (swipeCallback != null) {
                swipeCallback.onError(Command.WaitForMagneticCardSwipe, ErrorCode.ReaderTimeout, null, null);
                swipeCallback = null;
            }
        }

        @Override
        public void onDecodeCompleted(HashMap<String, String> hashMap) {
            LogUtils.write(TAG, "onDecodeCompleted");
            LogUtils.write(TAG, hashMap.keySet().toString());
            if (swipeCallback != null) {
                // A copy of the map gets an extra "packedEncryptedTrack" entry, so the listener's
                // own map is left unchanged. The swipe callback is cast to
                // G4XDeviceManager.BbposCommandCallback to receive the map.
                HashMap hashMapObject = new HashMap<>(hashMap);
                // A missing key yields null, and that null is passed on to packEncTrackData.
                String formatId = hashMap.containsKey("formatID") ? hashMap.get("formatID") : null;
                String encTrack = hashMap.containsKey("encTrack") ? hashMap.get("encTrack") : null;
                String partialTrack = hashMap.containsKey("partialTrack") ? hashMap.get("partialTrack") : null;
                hashMapObject.put("packedEncryptedTrack",
                        SwiperController.packEncTrackData(formatId, encTrack, partialTrack));
                ((G4XDeviceManager.BbposCommandCallback) swipeCallback)
                        .onSuccess(Command.WaitForMagneticCardSwipe, hashMapObject);
                swipeCallback = null;
            }

            LogUtils.write(TAG, "decode completed. clearing command running flag");
            commandRunning.set(false);
            processCommandQueue();
        }

        @Override
        public void onGetKsnCompleted(String ksn) {
            LogUtils.write(TAG, "onGetKsnCompleted::" + ksn);
            // A KSN is handled only while RetrieveKSN is the recorded command. If
            // WaitForMagneticCardSwipe was executed after the KSN request, the KSN is dropped and
            // ksnCallback is kept.
            if(runningCommand == Command.RetrieveKSN) {
                if (ksn != null && !ksn.isEmpty()) {
                    ksnCallback.onSuccess(Command.RetrieveKSN, ksn.getBytes());
                } else {
                    ksnCallback.onError(Command.RetrieveKSN, ErrorCode.ERROR_READING_KSN, null, null);
                }
                ksnCallback = null;
            }
        }

        @Override
        public void onDecodeError(SwiperController.DecodeResult decodeResult) {
            if (swipeCallback != null) {
                String errorMessage = "Unknown decode error";
                // These defaults stand when decodeResult is null or is a value not listed in the
                // switch.
                ErrorCode errorCode = ErrorCode.G4x_DECODE_UNKNOWN_ERROR;

                if(decodeResult != null) {
                    switch (decodeResult) {
                        case DECODE_SWIPE_FAIL:
                            errorMessage = "Swipe fail";
                            errorCode = ErrorCode.G4X_DECODE_SWIPE_FAIL;
                            break;

                        case DECODE_TAP_FAIL:
                            errorMessage = "Tap fail";
                            errorCode = ErrorCode.G4X_DECODE_TAP_FAIL;
                            break;

                        case DECODE_CRC_ERROR:
                            errorMessage = "CRC error";
                            errorCode = ErrorCode.G4X_DECODE_CRC_ERROR;
                            break;

                        case DECODE_COMM_ERROR:
                            errorMessage = "Communication error";
                            errorCode = ErrorCode.G4X_DECODE_COMM_ERROR;
                            break;

                        case DECODE_CARD_NOT_SUPPORTED:
                            errorMessage = "Card not supported";
                            errorCode = ErrorCode.G4X_DECODE_CARD_NOT_SUPPORTED;
                            break;
                    }
                }

                LogUtils.write(TAG, errorMessage);
                LogUtils.write(TAG, "Swiper state = " + getSwiperState().name());
                swipeCallback.onError(Command.WaitForMagneticCardSwipe, errorCode, errorMessage, null);
                swipeCallback = null;
            }

            LogUtils.write(TAG, "decode error. clearing command running flag");
            commandRunning.set(false);
            processCommandQueue();
        }

        @Override
        public void onSwiperHere(boolean hasKeys) {
            LogUtils.write(TAG, "onSwiperHere::" + hasKeys);

            // With no connection callback the presence result is only logged.
            if (connectionCallback == null) {
                LogUtils.write(TAG, "connection callback is null");
                return;
            }
            if (hasKeys) {
                connectionCallback.onOpenSuccess();
            } else {
                LogUtils.write(TAG, "Swiper is in Invalid state.");
                // A swiper without keys is reported as closed and then as an open failure, in that
                // order.
                connectionCallback.onClose(null);
                connectionCallback.onOpenError(DeviceStatus.OPEN_DEVICE_FAILED);
            }
        }

        @Override
        public void onCardSwipeDetected() {
            LogUtils.write(TAG, "onCardSwipeDetected");
            // A detected swipe only reports progress; the result arrives later through
            // onDecodeCompleted or onDecodeError.
            swipeCallback.onProgress(Command.WaitForMagneticCardSwipe, ProgressMessage.SwipeDetected, "Swipe detected...");
        }
    }

	/**
	 * Firmware update does nothing in this adapter, and neither callback is invoked.
	 */
	@Override
	public void updateFirmware(String deviceName, DeviceConnectionInfo device,
			CommandCallback callback, ConnectionCallback connectionCallback) {
		
	}

	@Override
	public void cancelFirmwareUpdate() {
		
	}

}
