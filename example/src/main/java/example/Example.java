/*
 * Runs each library once on input it builds itself and prints what comes out. It saves and reads
 * back custom domains, rewrites the v3 repositories of a small Maven project, classifies four
 * repository URLs, zips a temporary directory, drains two shutdown participants and runs
 * ByteArrayToObject on serialized bytes, text, a stream and a cursor provider. The steps stand
 * alone apart from the shared Properties object, which already holds the saved domains when the
 * project is rewritten.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.ArtifactRepositoryPolicy;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.apache.maven.model.DeploymentRepository;
import org.apache.maven.model.DistributionManagement;
import org.apache.maven.project.MavenProject;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.transformer.TransformerException;
import org.mule.runtime.core.internal.lifecycle.DefaultGracefulShutdownParticipantRegistry;
import org.mule.runtime.core.internal.transformer.simple.ByteArrayToObject;

import com.garletia.exchange.mavenfacade.utils.ExchangeHelper;
import com.garletia.exchange.mavenfacade.utils.ExchangeUriChecker;
import com.garletia.exchange.mavenfacade.utils.ZipUtils;

/**
 * Runs the jobs of both libraries on input it makes itself and prints each result.
 */
public class Example {

    private static final String V3 = "https://maven.anypoint.mulesoft.com/api/v3/organizations/org1/maven";

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        // Domains are regular expressions, hence the escaped dots.
        ExchangeHelper helper = new ExchangeHelper(Collections.singletonList("https://repo\\.example\\.org"));
        helper.saveCustomDomains(properties);
        // Read back from the same Properties the domains were just saved into.
        System.out.println("custom domains: " + helper.retrieveCustomDomains(properties));

        MavenProject project = new MavenProject();
        project.setArtifact(new DefaultArtifact("g", "a", "1.0.0", "compile", "jar", null, new DefaultArtifactHandler("jar")));
        DeploymentRepository deployment = new DeploymentRepository();
        deployment.setUrl(V3);
        project.setDistributionManagement(new DistributionManagement());
        project.getDistributionManagement().setRepository(deployment);
        project.setReleaseArtifactRepository(repository(V3));
        // Only the second remote repository, the release repository and the deployment repository
        // are on v3; the first remote repository is on another host.
        project.setRemoteArtifactRepositories(Arrays.asList(repository("https://repo.example.org/maven2"), repository(V3)));
        // Written as id::layout::url; the rewrite changes only the URL part.
        properties.setProperty("altDeploymentRepository", "exchange::default::" + V3);
        // The run id it makes is stored in properties and appended to each v3 URL.
        helper.updateRepositoryUri(project, properties);
        for (ArtifactRepository remote : project.getRemoteArtifactRepositories()) {
            System.out.println("remote repository: " + remote.getUrl());
        }
        // For a non-snapshot version such as 1.0.0, Maven returns the release repository set
        // above.
        System.out.println("distribution repository: " + project.getDistributionManagementArtifactRepository().getUrl());
        System.out.println("deployment repository: " + deployment.getUrl());
        System.out.println("properties: " + properties);

        ExchangeUriChecker checker = new ExchangeUriChecker();
        // One URL each: v3 with a trailing slash, v3 without an organization, v3 with a run id,
        // and v1 with another organization.
        for (String uri : Arrays.asList(V3 + "/", "https://maven.anypoint.mulesoft.com/api/v3/maven",
                V3 + "/runId/1", "https://maven.anypoint.mulesoft.com/api/v1/organizations/org2/maven")) {
            System.out.println(uri + ": exchange " + checker.isExchangeRepo(uri) + ", v3 " + checker.isMavenV3Uri(uri)
                    + ", v3 without organization " + checker.isMavenV3UriWithoutOrganization(uri)
                    + ", v3 run id " + checker.isMavenV3RunIdUri(uri)
                    + ", organization " + checker.extractOrganizationIdFromExchangeRepositoryUri(uri)
                    + ", base " + checker.extractBaseAnypointUriFromMavenRepositoryUri(uri));
        }

        File source = Files.createTempDirectory("example").toFile();
        new File(source, "sub").mkdir();
        Files.write(new File(source, "sub/b.txt").toPath(), "beta".getBytes());
        Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes());
        // Hidden, so it is expected to be missing from the printed entries.
        Files.write(new File(source, ".hidden").toPath(), "hidden".getBytes());
        // The archive goes beside the source directory, not inside it, so it is not among the
        // files being compressed.
        File zip = new File(source.getParentFile(), source.getName() + ".zip");
        ZipUtils.compressDirectoryContent(source.getPath(), zip.getPath());
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                System.out.println("zip entry: " + entry.getName());
            }
        }

        DefaultGracefulShutdownParticipantRegistry registry = new DefaultGracefulShutdownParticipantRegistry();
        // Throws, yet the second participant is still called with what remains of the 500 ms.
        registry.register(timeout -> {
            System.out.println("failing participant given " + timeout + " ms");
            throw new IllegalStateException("cannot drain");
        });
        registry.register(timeout -> System.out.println("participant given " + timeout + " ms"));
        registry.drainAll(500);

        ByteArrayToObject transformer = new ByteArrayToObject();
        Charset utf8 = StandardCharsets.UTF_8;
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(Arrays.asList(1, 2, 3));
        }
        // Read only after the try block, once closing has flushed the serialized data.
        byte[] bytes = serialized.toByteArray();
        CursorStreamProvider provider = () -> new ByteArrayInputStream("from a cursor".getBytes(utf8));
        System.out.println("serialized bytes: " + transformer.doTransform(bytes, utf8));
        System.out.println("text bytes: " + transformer.doTransform("plain text".getBytes(utf8), utf8));
        System.out.println("stream: " + transformer.doTransform(new ByteArrayInputStream(bytes), utf8));
        // Not serialized, so the cursor's content comes back as text.
        System.out.println("cursor provider: " + transformer.doTransform(provider, utf8));
        // Opens a cursor, reads its first byte and closes it; the (int) unboxes the Integer
        // result, since Java cannot cast an Integer straight to char.
        System.out.println("first byte of the cursor: " + (char) (int) ByteArrayToObject.ifInputStream(provider, in -> in.read()));
        try {
            // An Integer is not a supported source, so this throws and its message names the
            // transformer and java.lang.Integer.
            transformer.doTransform(42, utf8);
        } catch (TransformerException e) {
            System.out.println("Integer: " + e.getMessage());
        }
    }

    /**
     * Id and URL are the same string, with the default policy for releases and snapshots.
     */
    private static ArtifactRepository repository(String url) {
        ArtifactRepositoryPolicy policy = new ArtifactRepositoryPolicy();
        return new MavenArtifactRepository(url, url, new DefaultRepositoryLayout(), policy, policy);
    }
}
