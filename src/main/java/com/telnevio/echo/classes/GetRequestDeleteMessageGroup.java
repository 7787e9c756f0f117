/*
 * Request naming a message group by an owner id and a linked id; the only constructor requires
 * both values.
 */
package com.telnevio.echo.classes;

public class GetRequestDeleteMessageGroup extends GetRequest {

    public int ownerId = 0;
    public int linkedId = 0;

    public GetRequestDeleteMessageGroup(int ownerId, int linkedId) {
        this.ownerId = ownerId;
        this.linkedId = linkedId;
    }
}
