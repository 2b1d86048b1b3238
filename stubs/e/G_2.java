// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Media item: id, clipping, local configuration (URI), live configuration, metadata. */
public class G_2 {
    public final String mediaId;
    public final x_2 clipping;
    public final C_2 localConfiguration;
    public final B_2 liveConfiguration;
    public final J metadata;
    public final D_2 requestMetadata;

    public G_2(String mediaId, x_2 clipping, C_2 localConfiguration, B_2 liveConfiguration, J metadata, D_2 requestMetadata) {
        this.mediaId = mediaId;
        this.clipping = clipping;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.metadata = metadata;
        this.requestMetadata = requestMetadata;
    }
}
