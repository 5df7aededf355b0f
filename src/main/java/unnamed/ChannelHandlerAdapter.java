/*
 * Forwards every call and its result unchanged to the wrapped handler, adding no behavior of its
 * own.
 */
package unnamed;

/** Hands calls to a handler: id 10 the step-up key's, id 8 the secure window's. */
public final class ChannelHandlerAdapter implements PlatformChannel.Handler {

    final PlatformChannel.Handler handler;

    public ChannelHandlerAdapter(PlatformChannel.Handler handler, int id) {
        this.handler = handler;
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        handler.onMethodCall(call, result);
    }
}
