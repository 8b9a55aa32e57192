/*
 * Routes each event to the subscribers registered for its class, delivering it either on the
 * posting thread or on the main thread. register and unregister keep two maps in step under the
 * typesBySubscriber lock: one from subscriber to event types, one from event type to
 * Subscriptions. post collects the subscriptions for the event's class and each superclass up to
 * BaseEvent. Main-thread deliveries go on a shared queue that MainThreadHandler drains.
 * Post-thread deliveries go on a per-thread queue that is drained at once, unless that thread is
 * already inside a post. A subscriber registered for several classes in one hierarchy with the
 * same mode gets the event once, because equal Subscriptions collapse in a set.
 */
package cn.norvavio.qing.eventbus;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventBus {
    
    /**
     * Per-thread PostingState, so each thread has its own post-thread queue and its own reentrancy
     * flag.
     */
    private final ThreadLocal currentPostingState = new PostingStateThreadLocal(this);
    /**
     * Maps each subscriber to the set of event classes it is registered for. This map is also the
     * lock that guards both maps.
     */
    private final HashMap typesBySubscriber = new HashMap();
    /**
     * Maps each event class to its list of Subscriptions, kept in registration order.
     */
    private final HashMap subscriptionsByType = new HashMap();
    /**
     * Holds main-thread deliveries until the handler runs. It is concurrent because any thread may
     * add to it while the main thread drains it.
     */
    private final ConcurrentLinkedQueue pendingPosts = new ConcurrentLinkedQueue();
    /**
     * Runs on the main looper and drains pendingPosts when it receives message 1.
     */
    private final Handler mainThreadPoster = new MainThreadHandler(this);
    
    /**
     * Package-private, so code outside the package obtains the bus through getDefault().
     */
    EventBus() {
    }

    public static EventBus getDefault() {
        return EventBusHolder.DEFAULT;
    }
    
    /**
     * Defaults to main-thread delivery.
     */
    public void register(Class eventType, Subscriber subscriber) {
        register(eventType, subscriber, ThreadMode.MainThread);
    }
    
    public void register(Class eventType, Subscriber subscriber, ThreadMode threadMode) {
        synchronized (typesBySubscriber) {
            HashSet eventTypes = (HashSet) typesBySubscriber.get(subscriber);
            if (eventTypes == null) {
                eventTypes = new HashSet(1);
                typesBySubscriber.put(subscriber, eventTypes);
            } else {
                // Registering again for the same type is ignored, even with a different thread
                // mode, so the first mode stays.
                if (eventTypes.contains(eventType)) {
                    return;
                }
            }
            eventTypes.add(eventType);
            ArrayList eventSubscriptions = (ArrayList) subscriptionsByType.get(eventType);
            if(eventSubscriptions == null) {
                eventSubscriptions = new ArrayList(1);
                subscriptionsByType.put(eventType, eventSubscriptions);
            }
            eventSubscriptions.add(new Subscription(eventType, subscriber, threadMode));
        }
    }

    /**
     * Removes the subscriber from one event type. Any subscription in that type's list whose
     * reference is already null is dropped as well.
     */
    public void unregister(Class eventType, Subscriber subscriber) {
        synchronized (typesBySubscriber) {
            HashSet eventTypes = (HashSet) typesBySubscriber.get(subscriber);
            if(eventTypes != null) {
                eventTypes.remove(eventType);
                if (eventTypes.size() <= 0) {
                    typesBySubscriber.remove(subscriber);
                }
                ArrayList eventSubscriptions = (ArrayList) subscriptionsByType.get(eventType);
                if(eventSubscriptions != null) {
                    Iterator it = eventSubscriptions.iterator();
                    while (it.hasNext()) {
                        Subscription subscription = (Subscription)it.next();
                        Object subscriberInPool = subscription.subscriber.get();
                        // The reference is cleared before removal. A PendingPost already queued
                        // for this subscription then finds null in deliverEvent and is skipped.
                        if (subscriberInPool == subscriber || subscriberInPool == null) {
                            subscription.subscriber.set(null);
                            it.remove();
                        }
                    }
                    // An empty list is removed, so findSubscriptions finds no entry for the type.
                    if (eventSubscriptions.size() <= 0) {
                        subscriptionsByType.remove(eventType);
                    }
                }
            }
        }
    }
    
    /**
     * Removes the subscriber from every type it was registered for, clearing references in the
     * same way as the single-type form.
     */
    public void unregister(Subscriber subscriber) {
        synchronized (typesBySubscriber) {
            HashSet eventTypes = (HashSet) typesBySubscriber.remove(subscriber);
            if(eventTypes != null) {
                for(Iterator it1 = eventTypes.iterator(); it1.hasNext(); ) {
                    Class eventType = (Class)it1.next();
                    ArrayList eventSubscriptions = (ArrayList) subscriptionsByType.get(eventType);
                    if(eventSubscriptions != null) {
                        Iterator it2 = eventSubscriptions.iterator();
                        while (it2.hasNext()) {
                            Subscription subscription = (Subscription) it2.next();
                            Object subscriberInPool = subscription.subscriber.get();
                            if (subscriberInPool == subscriber || subscriberInPool == null) {
                                subscription.subscriber.set(null);
                                it2.remove();
                            }
                        }
                        if (eventSubscriptions.size() <= 0) {
                            subscriptionsByType.remove(eventType);
                        }
                    }
                }
            }
        }
    }
    
    public void post(BaseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("can not post null event");
        }
        PostingState postingState = (PostingState)currentPostingState.get();
        LinkedList eventQueue = postingState.queue;
        // A null set means no type in the hierarchy has subscribers. In that case nothing is
        // queued and the handler is not signalled.
        Set subscriptions = findSubscriptions(event);
        if(subscriptions != null) {
            Iterator it = subscriptions.iterator();
            while (it.hasNext()) {
                Subscription subscription = (Subscription) it.next();
                if (ThreadMode.MainThread == subscription.threadMode) {
                    pendingPosts.offer(new PendingPost(event, subscription));
                } else if (ThreadMode.PostThread == subscription.threadMode) {
                    eventQueue.offer(new PendingPost(event, subscription));
                } else {
                    throw new RuntimeException("event bus: unknown thread mode");
                }
            }
            // At most one drain message is outstanding at a time. A drain that is already pending
            // still picks up the posts just added, because it polls until the queue is empty.
            if (!mainThreadPoster.hasMessages(1)) {
                mainThreadPoster.sendEmptyMessage(1);
            }
            // If this thread is already delivering, because a subscriber posted from inside
            // onEvent, the new items are only queued. The outer loop delivers them after the
            // current subscriber returns, so nested posts never recurse. For example, if S handles
            // E1 and posts E2, E2 reaches its subscribers after S returns.
            if (!postingState.isPosting) {
                postingState.isPosting = true;
                while (!eventQueue.isEmpty()) {
                    PendingPost pendingPost = (PendingPost) eventQueue.poll();
                    deliverEvent(pendingPost);
                }
                postingState.isPosting = false;
            }
        }
    }

    /**
     * Copies into a new set under the lock, so post can iterate it while registrations change. It
     * walks the types from the event's class upward. The LinkedHashSet keeps first-seen order and
     * drops equal Subscriptions, meaning the same subscriber with the same mode. It returns null
     * when no type has subscribers.
     */
    private Set findSubscriptions(BaseEvent event) {
        Set subscriptions = null;
        List eventTypes = lookupEventTypes(event);
        synchronized (typesBySubscriber) {
            for(Iterator it = eventTypes.iterator(); it.hasNext();) {
                Class eventType = (Class)it.next();
                ArrayList eventSubscriptions = (ArrayList) subscriptionsByType.get(eventType);
                if(eventSubscriptions != null) {
                    if (subscriptions == null) {
                        subscriptions = new LinkedHashSet();
                    }
                    subscriptions.addAll(eventSubscriptions);
                }
            }
            return subscriptions;
        }
    }
    
    /**
     * Lists the event's class and its superclasses, stopping after BaseEvent. For example, with C
     * extends B extends BaseEvent, the result is [C, B, BaseEvent].
     */
    private List lookupEventTypes(BaseEvent event) {
        ArrayList eventTypes = new ArrayList();
        Class eventType = event.getClass();
        do {
            if (eventType == null) {
                break;
            }
            eventTypes.add(eventType);
            if (BaseEvent.class == eventType) {
                break;
            }
            eventType = eventType.getSuperclass();
        } while (true);
        return eventTypes;
    }
    
    /**
     * A null reference means the subscriber was unregistered after the post was queued, so the
     * event is dropped.
     */
    private static void deliverEvent(PendingPost pendingPost) {
        Subscriber subscriber = (Subscriber)pendingPost.subscription.subscriber.get();
        if (subscriber != null) {
            subscriber.onEvent(pendingPost.event);
        }
    }
    
    /**
     * Runs on the main thread when MainThreadHandler handles message 1. It polls until the queue
     * is empty, so posts added during the drain are delivered in the same pass. The null check
     * covers the queue emptying between isEmpty and poll.
     */
    final void processPendingPosts() {
        while (!pendingPosts.isEmpty()) {
            PendingPost pendingPost = (PendingPost) pendingPosts.poll();
            if (pendingPost != null) {
                deliverEvent(pendingPost);
            }
        }
    }

}
