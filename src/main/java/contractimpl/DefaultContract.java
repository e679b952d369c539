/*
 * Implements Contract with no members, so any instance satisfies it.
 */
package contractimpl;

import contract.Contract;

public class DefaultContract implements Contract {
}
