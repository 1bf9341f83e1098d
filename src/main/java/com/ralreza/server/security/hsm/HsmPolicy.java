package com.ralreza.server.security.hsm;

import com.ralreza.annotation.C;
import com.ralreza.server.ManagedObject;

/**
 * Identifies the policy assigned to this module.
 * 
 */
@C(B = "HSM_POLICY_TYPE")
public interface HsmPolicy extends ManagedObject
{

}
