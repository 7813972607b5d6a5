/*
 * Base for workers that run UDS diagnostic services, with each service's sub-function bytes read
 * from the "services" element of the application properties. It offers tester present, diagnostic
 * session control and seed-and-key security access. Each sends a D: command through
 * sendCheckFilter and reports results under the DIAG context. Positive replies carry the service
 * byte plus 0x40 (50, 67, 7E), and negative ones start with 7F.
 */
package ldl.app;

import ldl.util.Utils;
import ldl.view.ApplicationFrame;

import org.jdom2.Element;

public abstract class DiagWorker<E,V> extends ModelWorker<E,V>
{
    public static final String CONTEXT_DIAG = "DIAG";
    public static final String SA_OK = "SA_OK";
    public static final String SA_KO = "SA_KO";
    public static final String DIAG_OK = "DIAG_OK";
    public static final String DIAG_KO = "DIAG_KO";
    
    public static final int SECURITY_LVL1 = 1;
    public static final int SECURITY_LVL2 = 2;
    public static final int END_OF_LINE_MODE = 1;
    public static final int AFTER_SALE_MODE = 2;
    public static final int PROG_MODE = 3;
    
    public DiagWorker(ApplicationFrame view) {
        super(view);
    }

    public Element getServices() {
        return getApplication().getProperties().getChild("services");
    }
    
    public Element getSecurity() {
        return getServices().getChild("SecurityAccess");
    }
    
    public Element getDiagSessions() {
        // Falls back to the StartDiagnosticSession element when DiagnosticSessionControl is
        // absent.
        Element e = getServices().getChild("DiagnosticSessionControl");
        if (null == e) {
            e = getServices().getChild("StartDiagnosticSession");
        }
        return e;
    }
    
    public Element getTesterPresent() {
        return getServices().getChild("TesterPresent");
    }
    
    public boolean testerPresent(boolean response) {
        // When true, it waits for a positive reply; when false, it sends the no-reply variant and
        // reports success without waiting.
        if(response) {
            final String c = "D:3E" + getTesterPresent().getChildText("Yes");
            return sendCheckFilter(c, "d:7E.*");
        } else {
            final String c = "D:3E" + getTesterPresent().getChildText("No");
            System.out.println("SEND > " + c);
            send(c);
            return true;
        }
    }
    
    public boolean securityAccess(String level) {
        Element e = getSecurity().getChild(level);
        String s = e.getChildText("requestSeed");
        // The filter skips unrelated lines until either a seed reply, four characters after the
        // echoed sub-function, or the 7F 27 37 negative reply arrives.
        if(sendCheckFilter("D:27" + s, "d:67" + s + ".{4}|d:7F2737")) {
            s = mAnswer.toString();
            switch(s) {
                case "d:7F2737":
                    contextChanged(CONTEXT_DIAG, SA_KO, "Unlock time-out");
                    return false;
                // A zero seed for sub-function 01 is taken as already unlocked, so no key is sent.
                case "d:67010000":
                    contextChanged(CONTEXT_DIAG, SA_OK, level);
                    return true;
                default:
                    // Characters 6-9 are the seed: in "d:6701ABCD" they are "ABCD", parsed as
                    // 0xABCD.
                    String key = s.substring(6, 10);
                    int seed = Integer.parseInt(key.substring(0,4), 16);
                    int[] poly = new int[3];
                    // poly1 to poly3 and init are hex attributes of the chosen level element.
                    poly[0] = Integer.parseInt(e.getAttributeValue("poly1"), 16);
                    poly[1] = Integer.parseInt(e.getAttributeValue("poly2"), 16);
                    poly[2] = Integer.parseInt(e.getAttributeValue("poly3"), 16);
                    int init = Integer.parseInt(e.getAttributeValue("init"), 16);
    
                    key = createKey(seed, poly, init);

                    s = e.getChildText("sendKey");
                    if(sendCheckFilter("D:27" + s + key, "d:67" + s)) {
                        contextChanged(CONTEXT_DIAG, SA_OK, level);
                        return true;
                    }
                    break;
            }
        }
        contextChanged(CONTEXT_DIAG, SA_KO, "No Security Access");
        return false;
    }
    
    public boolean diagSessionControl(String session) {
        final String type = getDiagSessions().getChildText(session);
        
        if(sendCheckFilter("D:10" + type, "d:50" + type + ".*")) {
            contextChanged(CONTEXT_DIAG, DiagWorker.DIAG_OK, session);
            return true;
        } else {
            contextChanged(CONTEXT_DIAG, DiagWorker.DIAG_KO, "defaultSession");
            return false;
        }
    }
    
    // Derives the 16-bit security access key from the ECU seed
    public String createKey(int seed, int[] poly, int init) {
        // Sixteen rounds: XOR with init, then shift left and XOR with poly[0] if bit 15 was set,
        // else poly[1] if bit 7 was set, else poly[2]; higher bits build up in the int, but only
        // the low 16 are returned as four hex digits.
        for(int i = 0; i < 0x10; ++i) {
            seed ^= init;
            if((seed & 0x8000) == 0x8000) {
                seed = (seed << 1) ^ poly[0];
            } else if((seed & 0x80) == 0x80) {
                seed = (seed << 1) ^ poly[1];
            } else {
                seed = (seed << 1) ^ poly[2];
            }
        }
        return Utils.intToHexString(seed & 0xffff, 4);
    }
}
