/*
 * Rewrites a Maven project's Exchange v3 repository URLs so each one ends in "runId/<id>", and
 * stores or reads the custom domain list as JSON in a Properties object. updateRepositoryUri is
 * the entry point. It checks the distribution repository with ExchangeUriChecker, then takes the
 * run id from the X-EXCHANGE-DEPLOY-ID property or creates and stores one. It then rewrites the
 * first matching remote repository, the distribution repository and any altDeploymentRepository
 * property. saveCustomDomains and retrieveCustomDomains share the X-ANYPOINT-CUSTOM-DOMAINS
 * property, so retrieval returns an empty set until a save has run on the same Properties.
 */
package com.garletia.exchange.mavenfacade.utils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.model.DeploymentRepository;
import org.apache.maven.model.DistributionManagement;
import org.apache.maven.project.MavenProject;

public class ExchangeHelper {

    private ExchangeUriChecker exchangeUriChecker;
    private List<String> customDomains;

    public ExchangeHelper() {
        this(new ArrayList<String>());
    }

    public ExchangeHelper(List<String> customDomains) {
        this.customDomains = customDomains;
        exchangeUriChecker = new ExchangeUriChecker(customDomains);
    }

    private final String RUN_ID_PARAMETER = "runId";
    private final String X_DEPLOY_ID_HEADER = "X-EXCHANGE-DEPLOY-ID";
    private final String X_ANYPOINT_CUSTOM_DOMAINS = "X-ANYPOINT-CUSTOM-DOMAINS";
    private final String ALT_DEPLOYMENT_REPOSITORY_KEY = "altDeploymentRepository";


    public void updateRepositoryUri(MavenProject project, Properties systemProperties) {
        DistributionManagement distribution = project.getDistributionManagement();
        DeploymentRepository deploymentRepository = distribution != null ? distribution.getRepository() : null;

        // Nothing changes unless a distribution repository exists and its URL matches the v3
        // pattern with an organization, so projects without distribution management are left as
        // they are.
        if (deploymentRepository != null && exchangeUriChecker.isMavenV3Uri(deploymentRepository.getUrl())){
            // An id already in the properties is reused, so later calls that pass the same
            // Properties inject the same run id.
            String xRunId = (String) systemProperties.get(X_DEPLOY_ID_HEADER);
            if (xRunId == null) {
                xRunId = String.valueOf(UUIDGenerator.generate());
                systemProperties.setProperty(X_DEPLOY_ID_HEADER, xRunId);
            }

            injectRunIdIntoMavenProjectArtifacts(project, systemProperties, xRunId);
        }
    }

    public void saveCustomDomains(Properties systemProperties) {
        systemProperties.setProperty(X_ANYPOINT_CUSTOM_DOMAINS, new Gson().toJson(customDomains));
    }

    public Set<String> retrieveCustomDomains(Properties systemProperties) {
        // A missing property defaults to "[]", which yields an empty set; duplicate entries in the
        // stored array collapse into one.
        String storedStringifiedCustomDomains = systemProperties.getProperty(X_ANYPOINT_CUSTOM_DOMAINS, "[]");

        return (Set<String>) new Gson().fromJson(storedStringifiedCustomDomains, HashSet.class);
    }

    private void injectRunIdIntoMavenProjectArtifacts(MavenProject project, Properties systemProperties,
				String xRunId) {
        List<ArtifactRepository> remoteArtifactRepositories = project.getRemoteArtifactRepositories();
        ArtifactRepository exchangeRemoteArtifact = null;
        // Only the first remote repository whose URL matches is rewritten; any later matches keep
        // their URLs.
        for (ArtifactRepository artifactRepository : remoteArtifactRepositories) {
            if (exchangeUriChecker.isMavenV3Uri(artifactRepository.getUrl())) {
                exchangeRemoteArtifact = artifactRepository;
                break;
            }
        }

        if (exchangeRemoteArtifact != null) {
            // Null properties and deployment repository here leave altDeploymentRepository and the
            // model untouched for this remote repository.
            injectRunIdIntoArtifact(exchangeRemoteArtifact, xRunId, null, null);
        }

        ArtifactRepository artifactRepository = project.getDistributionManagementArtifactRepository();
        // getDistributionManagement is non-null here because updateRepositoryUri only calls this
        // method after checking it.
        DeploymentRepository deploymentRepository = project.getDistributionManagement().getRepository();
        if (exchangeUriChecker.isMavenV3Uri(artifactRepository.getUrl())) {
            injectRunIdIntoArtifact(artifactRepository, xRunId, systemProperties, deploymentRepository);
        }
    }

    private void injectRunIdIntoArtifact(ArtifactRepository artifactRepository, String xRunId,
			Properties systemProperties, DeploymentRepository deploymentRepository) {
        List<String> elements = Lists.newArrayList(artifactRepository.getUrl().split("/"));
        elements.add(RUN_ID_PARAMETER);
        elements.add(xRunId);

        if (systemProperties != null) {
            String altDeploymentRepository = systemProperties.getProperty(ALT_DEPLOYMENT_REPOSITORY_KEY);
            if (altDeploymentRepository != null) {
                String url ;
                // The property value gets "runId/<id>" appended, and a separating slash is added
                // only when the value does not already end in one.
                if (altDeploymentRepository.endsWith("/"))
                    url = altDeploymentRepository + RUN_ID_PARAMETER + "/" + xRunId;
                else
                    url = altDeploymentRepository + "/" + RUN_ID_PARAMETER + "/" + xRunId;

                systemProperties.setProperty(ALT_DEPLOYMENT_REPOSITORY_KEY, url);
            }
        }

        // Both the artifact repository and the model's deployment repository receive the same
        // joined URL, so the two stay consistent.
        artifactRepository.setUrl(Joiner.on("/").skipNulls().join(elements));
        if (deploymentRepository != null) {
            deploymentRepository.setUrl(Joiner.on("/").skipNulls().join(elements));
        }
    }
}
