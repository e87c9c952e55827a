/*
 * Reports an operation's outcome: onSuccess with a T result, onError with a V error.
 */
package com.elnoren.email.activity;

public interface MailCallback<T, V> {

    public void onError(V v);

    public void onSuccess(T t);

}
