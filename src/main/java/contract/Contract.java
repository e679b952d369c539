/*
 * Empty interface that declares no methods for implementers to supply.
 */
package contract;

public interface Contract {
}
