// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2): a listener that does nothing
// unless overridden.
package tcking.github.com.giraffeplayer2;

public class DefaultPlayerListener {

    /**
     * Only these two callbacks exist in this stub, whereas GiraffePlayer2's listener also has
     * others such as onPrepared and onError.
     */
    public void onPreparing(GiraffePlayer giraffePlayer) {
    }

    public void onCompletion(GiraffePlayer giraffePlayer) {
    }
}
