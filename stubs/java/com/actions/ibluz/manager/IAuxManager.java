/* Stand-in for the vendor SDK's line-in (AUX) manager interface (com.actions.ibluz); the library only holds it. */
package com.actions.ibluz.manager;

public interface IAuxManager {
}
