package ads.scar.loader;

public abstract class AdListenerHolder {
    /**
     * May stay null; the load callbacks check it before use.
     */
    public li.b_2 listener;

    public void setListener(li.b_2 listener){
        this.listener = listener;
    }
}
