package josf.vcs.git;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.List;

import josf.test.ProxySettings;
import josf.util.Logger;

import nl.sellavik.models.vcs.Branch;

import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/**
 * Works on the git repository of a project folder through JGit. The password is registered as a
 * log secret, so it never shows in a log line.
 */
public class GitController {
    private static final String REMOTE = "origin";

    private final Git git;

    /**
     * Opens the repository at location. The alias and email sign commits, which no job makes yet.
     */
    public GitController(String location, String alias, String email, String user, String password) throws IOException {
        Logger.addSecret(password);
        this.git = Git.open(new File(location));
    }

    /**
     * Clones url into dir. An enabled proxy carries the clone's HTTP traffic; a failing clone is
     * reported as an IOException.
     */
    public static void cloneRemoteRepo(String url, File dir, String user, String password, ProxySettings proxySettings) throws IOException {
        Logger.addSecret(password);
        synchronized (GitController.class) {
            ProxySelector previous = ProxySelector.getDefault();
            if (proxySettings != null && proxySettings.isEnabled) {
                ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(proxySettings.host, proxySettings.port)));
            }
            try (Git ignored = Git.cloneRepository()
                    .setURI(url)
                    .setDirectory(dir)
                    .setRemote(REMOTE)
                    .setCredentialsProvider(credentials(user, password))
                    .call()) {
                // the clone is closed again; GitController opens it when needed
            } catch (GitAPIException e) {
                throw new IOException("Unable to clone " + url, e);
            } finally {
                ProxySelector.setDefault(previous);
            }
        }
    }

    /**
     * "refs/heads/main", "refs/remotes/origin/main" and "origin/main" all give "main".
     */
    public static String stripBranchName(String name) {
        String stripped = name;
        for (String prefix : List.of(Constants.R_HEADS, Constants.R_REMOTES + REMOTE + "/", REMOTE + "/")) {
            if (stripped.startsWith(prefix)) {
                stripped = stripped.substring(prefix.length());
            }
        }
        return stripped;
    }

    public Branch getCurrentBranch() throws IOException {
        Branch branch = new Branch();
        branch.setName(git.getRepository().getBranch());
        branch.setActive(true);
        branch.setHasRemoteBranch(git.getRepository().findRef(Constants.R_REMOTES + REMOTE + "/" + branch.getName()) != null);
        return branch;
    }

    /**
     * Creates a local branch that tracks the remote branch of the same name, from that remote
     * branch when it exists and from HEAD otherwise. A local branch of that name is kept as it is.
     */
    public void createBranch(String name) throws GitAPIException, IOException {
        if (git.getRepository().findRef(Constants.R_HEADS + name) != null) {
            return;
        }
        String remoteBranch = Constants.R_REMOTES + REMOTE + "/" + name;
        boolean hasRemote = git.getRepository().findRef(remoteBranch) != null;
        git.branchCreate()
                .setName(name)
                .setStartPoint(hasRemote ? remoteBranch : Constants.HEAD)
                .setUpstreamMode(hasRemote ? CreateBranchCommand.SetupUpstreamMode.TRACK : null)
                .call();
    }

    public void checkoutBranch(String name, boolean force) throws GitAPIException {
        git.checkout().setName(name).setForced(force).call();
    }

    private static UsernamePasswordCredentialsProvider credentials(String user, String password) {
        return user == null ? null : new UsernamePasswordCredentialsProvider(user, password == null ? "" : password);
    }
}
