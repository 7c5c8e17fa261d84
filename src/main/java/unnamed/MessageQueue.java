package unnamed;

import java.util.Vector;

/**
 * Polls the vector on its own thread. Only kind 2 events reach the owner, and other kinds are
 * discarded.
 */
public final class MessageQueue implements Runnable {

    private final Vector queue;	// Pending events, dispatched in order.
    private volatile boolean running;
    private BaseScreen2 owner;
    private Event current;
    
    /**
     * Creates a new MessageQueue over the given vector and
     * starts its dispatch thread.
     */
    public MessageQueue(Vector queue, BaseScreen2 owner) {
        this.running = true;
        this.queue = queue;
        this.owner = owner;
        (new Thread(this)).start();
    }

    /**
     * Stops the dispatch loop.
     */
    public final void stop() {
        this.running = false;
    }
    
    /**
     * Enqueues a "ServerMessage" object.
     * @param msg the ServerMessage object to enqueue.
     */
    public final void enqueue(ServerMessage msg) { this.queue.addElement(msg); }
    
    public final void run() {
        // Hand server messages to the owner until stopped.
        while (this.running) {
            try {
                // The owner's handler runs while the lock is held, so enqueue blocks until it
                // returns.
                synchronized(this.queue) {
                    if(this.queue.size() > 0) {
                        this.current = (Event) this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                        
                        switch(this.current.kind) {
                            default:
                                break;
                            case 2:
                                this.owner.onMessage((ServerMessage)this.current);
                                break;
                        }
                    }
                }
                
                // Sleeps outside the lock, so at most one event is handled per pass.
                Thread.sleep(10L);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
