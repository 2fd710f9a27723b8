/*
 * Stand-in for the Branch SDK's io.branch.referral.BranchError (a deep-link service, not rebuilt):
 * the error type of the link callback; the stand-in never fails, so nothing creates one.
 */
package io.branch.referral;

/**
 * Empty here; Branch's error carries a message and an error code.
 */
public class BranchError {
}
