package com.fr.io.context.info;

/**
 * An installed repository: its name, work root and whether cluster nodes share it.
 *
 * @param <T> the configuration type of the repository
 */
public abstract class RepositoryProfile<T> {

    private String repoName;
    private String workRoot;
    private boolean shared;

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    public String getWorkRoot() {
        return workRoot;
    }

    public void setWorkRoot(String workRoot) {
        this.workRoot = workRoot;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
