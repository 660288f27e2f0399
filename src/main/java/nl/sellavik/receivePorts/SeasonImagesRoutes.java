/*
 * Relays a named seasonal image from a configurable endpoint, adding the running version as a
 * query parameter, unless the allowSeasonImages setting is false.
 */
package nl.sellavik.receivePorts;

import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.client.WebClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import webApp.Starter;

public class SeasonImagesRoutes {
    public static void getImages(RoutingContext routingContext) {
        String targetImage = routingContext.request().getParam("imageName");
        String wordpressEndpoint = Starter.config.getString("seasonImagesEndpoint", "https://www.seasonal-media.example/media/images/seasonal/");
        String version = VersionRoutes.getImplementedVersion();
        // imageName is appended as given; only the version is URL-encoded.
        String imageUrl = wordpressEndpoint + targetImage + "?version=" + URLEncoder.encode(version, StandardCharsets.UTF_8);

        boolean allowSeasonImages = Starter.config.getBoolean("allowSeasonImages", true);

        // When disabled, the reply is empty with the default status, and nothing is fetched.
        if (!allowSeasonImages) {
            routingContext.response().end();
            return;
        }

        WebClient client = WebClient.create(routingContext.vertx());
        client.getAbs(imageUrl).send(response -> {
            // Each request has its own client, closed once its answer is in.
            client.close();
            // A completed exchange counts as success whatever its status, and its body is always
            // sent as image/png. A failed request is printed and answered empty.
            if (response.succeeded()) {
                routingContext.response()
                        .putHeader("content-type", "image/png")
                        .end(response.result().bodyAsBuffer());
            } else if (response.failed()) {
                System.out.println("Failed to get image: " + response.cause());
                routingContext.response().end();
            }
        });
    }
}
