// Stand-in for Eureka's EurekaConfig: the server settings the ships read (mass one balloon lifts, base and casual speeds).
package org.valkyrienskies.eureka;

public class EurekaConfig {
    public static final Server SERVER = new Server();

    public static class Server {
        private double massPerBalloon = 5000;
        private double baseSpeed = 3;
        private float maxCasualSpeed = 15;

        public double getMassPerBalloon() { return massPerBalloon; }

        public double getBaseSpeed() { return baseSpeed; }

        public float getMaxCasualSpeed() { return maxCasualSpeed; }
    }
}
