/*
 * Contract for services that report a string identifier through getId.
 */
package com.brimeto.shuidikt.provider;

public interface IService {
    String getId();
}
