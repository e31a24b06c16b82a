#!/usr/bin/env bash
# Starts the servers the trail service needs (TrailServers: Elasticsearch on localhost:9200, Kafka on
# localhost:9092), waits until both ports answer, runs the command given to it, stops the servers
# again whatever that command's result, and exits with the command's exit code.
#   bash stubs/run.sh mvn -B test
set -u
here=$(cd "$(dirname "$0")" && pwd)
log="$here/target/servers.log"

mvn -B -q -f "$here/pom.xml" compile dependency:build-classpath \
    -Dmdep.outputFile="$here/target/classpath.txt" || exit 1
(cd "$here" && exec java -cp "target/classes:$(cat target/classpath.txt)" stubs.TrailServers) > "$log" 2>&1 &
servers=$!
trap 'kill $servers 2>/dev/null; wait $servers 2>/dev/null' EXIT

answers() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }
for _ in $(seq 1 180); do
    if ! kill -0 $servers 2>/dev/null; then
        echo "The servers did not start; see $log" >&2
        exit 1
    fi
    if grep -q "Trail servers ready" "$log" && answers 9200 && answers 9092; then
        break
    fi
    sleep 1
done
answers 9200 && answers 9092 || { echo "The servers did not answer in time; see $log" >&2; exit 1; }
echo "Servers up: Elasticsearch localhost:9200, Kafka localhost:9092"

"$@"
exit $?
