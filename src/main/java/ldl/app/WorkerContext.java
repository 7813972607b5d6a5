/*
 * Bundles a cause string, a property string and an untyped info object, fixed once in the
 * constructor and read back through getters.
 */
package ldl.app;

public class WorkerContext
{
    private final String mCause;
    private final String mProperty;
    /**
     * Typed as Object, so readers must cast it to whatever type the creator passed.
     */
    private final Object mInfo;
    
    public WorkerContext(String cause, String property, Object info) {
        mCause = cause;
        mInfo = info;
        mProperty = property;
    }
    
    public String getCause() {
        return mCause;
    }
    
    public Object getInfo() {
        return mInfo;
    }
    
    public String getProperty() {
        return mProperty;
    }
}
