package com.elnoren.mobile.group.event;

/**
 * Posted on the EventBus when the user's groups changed (e.g. a group was joined through a web
 * page), so that group lists load again.
 */
public class GroupChangedEvent {
}
