/*
 * Pairs one event with one subscription for a delivery that is waiting in a queue.
 */
package cn.norvavio.qing.eventbus;

class PendingPost {

    final BaseEvent event;
    final Subscription subscription;

    PendingPost(BaseEvent event, Subscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

}
