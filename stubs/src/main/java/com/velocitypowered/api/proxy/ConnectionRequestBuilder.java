// Stand-in for Velocity's com.velocitypowered.api.proxy.ConnectionRequestBuilder.
package com.velocitypowered.api.proxy;

import java.util.concurrent.CompletableFuture;

/**
 * A pending move of a player to another backend server.
 */
public interface ConnectionRequestBuilder {
    CompletableFuture<Result> connect();

    interface Result {
        boolean isSuccessful();
    }
}
