// Stand-in for the Weibo SDK's message base class, under the app's renamed name.
package com.belribex.pins;

public abstract class BaseMessage {

    public String transaction;
}
