/*
 * Shares content described by a JSON string.
 */
package com.rallalia.ludocafe.share;

public interface IShare {

    void share(String jsonData);
}
