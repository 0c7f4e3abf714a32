/*
 * Checks how ExchangeHelper rewrites a Maven project's repository URLs and keeps custom domains in
 * a Properties object. The project fixture points the deployment, release and one remote
 * repository at a single URL and keeps those objects in fields, so tests can read them after the
 * helper runs. v3 URLs are expected to gain a stored, reusable run id, while other URLs and the
 * properties stay as they were.
 */
package com.garletia.exchange.mavenfacade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.ArtifactRepositoryPolicy;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.apache.maven.model.DeploymentRepository;
import org.apache.maven.model.DistributionManagement;
import org.apache.maven.project.MavenProject;
import org.junit.Test;

public class ExchangeHelperTest {

    private static final String V3 = "https://maven.anypoint.mulesoft.com/api/v3/organizations/org1/maven";

    private final ExchangeHelper helper = new ExchangeHelper();

    /**
     * Set by each call to project, so after a second call they refer to the newer project's
     * repositories, not the first one's.
     */
    private ArtifactRepository remote;
    private ArtifactRepository release;
    private DeploymentRepository deployment;

    private static ArtifactRepository repository(String url) {
        ArtifactRepositoryPolicy policy = new ArtifactRepositoryPolicy();
        return new MavenArtifactRepository(url, url, new DefaultRepositoryLayout(), policy, policy);
    }

    private MavenProject project(String url) {
        MavenProject project = new MavenProject();
        project.setArtifact(new DefaultArtifact("g", "a", "1.0.0", "compile", "jar", null, new DefaultArtifactHandler("jar")));
        deployment = new DeploymentRepository();
        deployment.setUrl(url);
        DistributionManagement distribution = new DistributionManagement();
        distribution.setRepository(deployment);
        project.setDistributionManagement(distribution);
        release = repository(url);
        project.setReleaseArtifactRepository(release);
        remote = repository(url);
        // The first remote repository is on another host and is never asserted; only the second
        // one is checked.
        project.setRemoteArtifactRepositories(Arrays.asList(
                repository("https://repo.example.org/maven2"), remote));
        return project;
    }

    @Test
    public void appendsOneRunIdToEveryV3RepositoryAndReusesIt() {
        Properties properties = new Properties();
        properties.setProperty("altDeploymentRepository", "ex::default::" + V3);

        helper.updateRepositoryUri(project(V3), properties);

        String id = properties.getProperty("X-EXCHANGE-DEPLOY-ID");
        String expected = V3 + "/runId/" + id;
        assertEquals(expected, remote.getUrl());
        assertEquals(expected, release.getUrl());
        assertEquals(expected, deployment.getUrl());
        // The alternate deployment property keeps its id and layout prefix; only the URL after the
        // second "::" is rewritten.
        assertEquals("ex::default::" + expected, properties.getProperty("altDeploymentRepository"));

        // Same properties, so the stored id must be reused; the trailing slash on the new URL must
        // not yield a double slash, e.g. V3 + "/" still becomes V3 + "/runId/" + id.
        helper.updateRepositoryUri(project(V3 + "/"), properties);
        assertEquals(expected, release.getUrl());
    }

    @Test
    public void leavesANonV3ProjectAsItWas() {
        Properties properties = new Properties();
        String v2 = "https://maven.anypoint.mulesoft.com/api/v2/organizations/org1/maven";

        helper.updateRepositoryUri(project(v2), properties);

        assertEquals(v2, remote.getUrl());
        assertEquals(v2, deployment.getUrl());
        // No run id is stored when no repository is on v3.
        assertTrue(properties.isEmpty());
    }

    @Test
    public void carriesCustomDomainsThroughTheProperties() {
        Properties properties = new Properties();
        assertEquals(Collections.emptySet(), helper.retrieveCustomDomains(properties));

        // Saved by a helper with two domains and read back by the default one, so the domains pass
        // only through the properties.
        new ExchangeHelper(Arrays.asList("https://a.example.org", "https://b.example.org")).saveCustomDomains(properties);

        assertEquals(new HashSet<>(Arrays.asList("https://a.example.org", "https://b.example.org")),
                helper.retrieveCustomDomains(properties));
    }
}
