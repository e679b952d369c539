/*
 * Gives the AbstractContract base a new DefaultContract on each createContract call.
 */
package app.provider;

import base.AbstractContract;

import contract.Contract;

import contractimpl.DefaultContract;

public class ContractFactory extends AbstractContract {
    @Override
    public Contract createContract() {
        return new DefaultContract();
    }
}
