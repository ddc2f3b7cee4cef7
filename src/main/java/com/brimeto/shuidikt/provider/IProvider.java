/*
 * Interface that declares no methods, so it imposes no contract on implementers.
 */
package com.brimeto.shuidikt.provider;

public interface IProvider {
}
