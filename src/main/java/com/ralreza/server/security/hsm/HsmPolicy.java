package com.ralreza.server.security.hsm;

import com.ralreza.annotation.DisplayType;
import com.ralreza.server.ManagedObject;

/**
 * Identifies the policy assigned to this module.
 * 
 */
@DisplayType(key = "HSM_POLICY_TYPE")
public interface HsmPolicy extends ManagedObject
{

}
