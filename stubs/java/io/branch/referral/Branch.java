/*
 * Stand-in for the Branch SDK's io.branch.referral.Branch (a deep-link service, not rebuilt): only
 * the link callback the app implements.
 */
package io.branch.referral;

public class Branch {

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
