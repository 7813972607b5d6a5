/*
 * Background worker that talks to the ECU over the configuration channel to connect, to read the
 * sensor table into the application's configuration, or to write that table back, as chosen by the
 * action given at construction. doInBackground makes the inherited listener the monitor's
 * configuration listener, runs the chosen chain of sendCheck exchanges, reports progress and
 * results through contextChanged, and then removes the listener. Each step runs only if the
 * previous reply matched, and later commands reuse characters of an earlier reply held in mAnswer.
 */
package ldl.app;

import ldl.conf.ProjectClass;
import ldl.conf.Wus;
import ldl.util.RacingConstants;
import ldl.util.Utils;
import ldl.view.RacingCfgApp;

public class ConfManager extends ModelWorker<String, Object> implements RacingConstants
{
    public static final int ACTION_CONNECT = 0;
    public static final int ACTION_LOAD_CONF = 1;
    public static final int ACTION_SEND_CONF = 2;
    
    /**
     * Table shape, defaulting to 4 rims and 32 slots per rim; these bound the read loops and the
     * slot range that is written.
     */
    private final int mNbRimsPerVehicle;
    private final int mNbWusPerRims;
    
    private final int mAction;
    /**
     * writeWheelParameters clears this when a position falls outside the slot range, so a send
     * that otherwise succeeds ends with WARNING instead of SUCCESS.
     */
    private boolean mLearningComplete;

    @Override
    public RacingCfgApp getApplication() {
        return (RacingCfgApp) super.getApplication();
    }

    public ConfManager(RacingCfgApp app, int action) {
        super(app);
        mAction = action;
        mNbRimsPerVehicle = 4;
        mNbWusPerRims = 32;
    }

    public ConfManager(RacingCfgApp app, int action,
                       int rims_per_vehicle, int wus_per_rims) {
        super(app);
        mAction = action;
        mNbRimsPerVehicle = rims_per_vehicle;
        mNbWusPerRims = wus_per_rims;
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        boolean isOk;
        final RacingCfgApp app = getApplication();
        app.getMonitor().setConfListener(mComListener);
        switch(mAction) {
            case ACTION_CONNECT:
                connectEcu();
                break;
            case ACTION_LOAD_CONF:
                isOk = readWheelParameters();
                contextChanged("LOAD", isOk ? "SUCCESS" : "ERROR");
                break;
            case ACTION_SEND_CONF:
                // The two preparatory exchanges must both succeed before the table is written and
                // saved.
                isOk = sendCheck("C:18FF1630-0153335032000000", 
                                 "c:18FF16..-0100.*");
                if(isOk) {
                    isOk = sendCheck("C:18FF1630-03FF000000000000", 
                                     "c:18FF16..-03FF00000000.*");
                }
                if(isOk) {
                    mLearningComplete = true;
                    isOk = writeWheelParameters();
                }
                if(isOk) {
                    contextChanged("SEND", "MSG", "Saving configuration...");
                    // Characters 8-9 of the previous reply, the two digits after "18FF16", are
                    // copied into the save command, and the save gets 20000 ms instead of the
                    // default 500 ms.
                    isOk = sendCheck("C:18FF1630-81" + mAnswer.substring(8,10)
                                     + "000000000000", "c:18FF16..-8100.*", 20000);
                }
                // Sent whatever the outcome, and its reply is not checked, before the result is
                // reported.
                sendWait("C:18FF1630-0000000000000000");
                if(isOk) {
                    if(mLearningComplete) {
                        contextChanged("SEND", "SUCCESS");
                    } else {
                        contextChanged("SEND", "WARNING");
                    }
                } else {
                    contextChanged("SEND", "ERROR");
                }
                
                break;
        }
        app.getMonitor().setConfListener(null);
        return true;
    }

    /**
     * Runs up to four exchanges in turn; the first reply must start with one of two accepted
     * prefixes, and its characters 23 and 24 form the version, e.g. '2' and '1' give "2.1". It
     * reports IDENTIFIED, SW_VER and finally CONNECTED, or NOT_FOUND with a disconnect.
     */
    private boolean connectEcu()
    {
        String msg = null;
        String version = "";
        boolean isOk;
        isOk = sendCheck("C:18FF1630-0BFF000000000000", "c:18FF16..-0B.*");
        if(isOk) {
            version = mAnswer.charAt(23) + "." + mAnswer.charAt(24);
            isOk = mAnswer.matches("c:18FF16..-0B421010.*")
            || mAnswer.matches("c:18FF16..-0B417115.*");
        }

        if(isOk) {
            msg = mAnswer.substring(13, 19);
            contextChanged("ECU", "IDENTIFIED", msg);
            contextChanged("ECU", "SW_VER", version);
            isOk = sendCheck("C:18FF1630-08" + mAnswer.substring(8,10)
                              + "000000000000", "c:18FF16..-08.*");
        }

        if(isOk) {
            // The PID text is characters 15-22 of the identification reply.
            msg = "PID: " + mAnswer.substring(15, 23);
            isOk = sendCheck("C:18FF1630-10FF028000000000", 
                             "c:18FF16..-10000280.*");
        }

        if(isOk) {
            // A failure in this last exchange still reports CONNECTED; only the vehicle type
            // preference is left unset.
            isOk = sendCheck("C:2043464F-", "c:2043464F-.*");
            if(isOk) {
                final int rcu_vehicle_type =
                        Integer.parseInt(
                                (String)mAnswer.subSequence(11, 13), 16);

                // Bit 7 of the byte at characters 11-12 picks the type: 0x85 stores TYPE_MOTO,
                // 0x05 TYPE_AUTO.
                if((rcu_vehicle_type & 0x80) == 0x80) {
                    getApplication().mPref.putInt("Vehicle", TYPE_MOTO);
                } else {
                    getApplication().mPref.putInt("Vehicle", TYPE_AUTO);
                }
            }
            contextChanged("ECU", "CONNECTED", msg);
            return true;
        } else {
            contextChanged("ECU", "NOT_FOUND", msg);
            getApplication().getCom().disconnect();
            return false;
        }
    }

    private boolean readWheelParameters()
    {
        // One exchange per slot per rim; the first failed reply returns false, leaving the
        // configuration partly filled.
        for(int wheelIdx = 0; wheelIdx < mNbRimsPerVehicle; ++wheelIdx) {
            for(int wusIdx = 0; wusIdx < mNbWusPerRims; ++wusIdx) {
                // slot index in the high nibble, wheel index in the low nibble;
                // slots from 16 on additionally set bit 3
                int locnum;
                // Example: slot 17 on wheel 2 gives ((17-16) << 4) + 8 + 2 = 0x1A, and slot 3 on
                // wheel 1 gives 0x31.
                if(wusIdx >= 16) {
                    locnum = ((wusIdx - 16) << 4) + 8 + wheelIdx;
                } else {
                    locnum = (wusIdx << 4) + wheelIdx;
                }
                
                String loc = Utils.intToHexString(locnum, 2);
                boolean isOk = sendCheck("C:18FF1630-04" + loc
                                         + "000000000000", 
                                         "c:18FF16..-04" + loc + ".*");
                
                // Screen position, 1-based, four per slot: slot 2 on wheel 1 gives 4*2+1+1 = 10,
                // stored as "0A".
                int idxIHM = 4 * wusIdx + 1 + wheelIdx;
                if(!isOk) {
                    return false;
                }
                
                final String id = mAnswer.substring(15, 23);
                // An all-zero identifier marks an empty slot, which is not added.
                if(!id.equals("00000000")) {
                    getApplication().getConfiguration().add(id, loc,
                            getApplication().getVehicleName(),
                            Utils.intToHexString(idxIHM, 2));
                }
            }
        }
        return true;
    }

    /**
     * Reverses the read mapping: a stored position p gives slot (p-1)/4, e.g. "0A" (10) gives slot
     * 2; slots of 16 or more set bit 3 and drop by 16, and the wheel nibble comes from the
     * sensor's own hex location.
     */
    private boolean writeWheelParameters()
    {
        int extraSetBit = 0;
        final ProjectClass lwheel =
                getApplication().getConfiguration().getWheelList(
                        getApplication().getVehicleName());
        for(Wus w: lwheel.getWusList()) {
            int loc = Integer.parseInt(lwheel.getPositionList().get(
                    lwheel.getWusList().indexOf(w)), 16);
            loc = (loc-1)/4;
            extraSetBit = 0;
            if(loc >= 16 && loc < mNbWusPerRims) {
                extraSetBit = 8;
                loc -= 16;
            }
            
            // A slot at or past mNbWusPerRims is not sent and marks learning incomplete instead of
            // failing the write.
            if(loc < mNbWusPerRims) {
                loc = (loc << 4) | extraSetBit | w.getHexLocation();
                String send = Utils.intToHexString(loc, 2);
                String ret = send;
                // The last two bytes go out as zeros and may come back as any four characters.
                send = send + w.getIdentifier() + "0000";
                ret = ret + w.getIdentifier() + "....";

                if(!sendCheck("C:18FF1630-03" + send, "c:18FF16..-03" + ret)) {
                    return false;
                }
            } else {
                mLearningComplete = false;
            }
        }
        return true;
    }
}
