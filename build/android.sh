#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, links the resources
# with Debian's aapt into R and target/resources.ap_, writes the Robolectric config, and makes the
# key pair, trust store and hosts file of the stand-in portal.
# Arguments: the framework-res.apk to link against, the keytool to use.
set -eu
framework=$1
keytool=$2
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# 1. each AAR to its own folder; its classes.jar and libs/*.jar onto the class path
rm -rf "$target/aar"
res=()
packages=()
for kind in aars test-aars; do
  classes=$target/classes
  [ "$kind" = test-aars ] && classes=$target/test-classes
  for aar in "$target/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$kind" = aars ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done

# 2. resources: R for the app and for every library that has resources
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

# 3. what Robolectric reads
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.lorvetra.tpacustomers
EOF

# 4. the stand-in portal's TLS key for the app's fixed hosts, a trust store holding its
#    certificate, and a hosts file that points those hosts at this machine
hosts="www.sampleco.example www.company.example www.customer-portal.example"
if [ ! -f "$target/stub-trust.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  "$keytool" -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.customer-portal.example" -ext "san=${san%,}" \
    -keystore "$target/stub-server.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass
  "$keytool" -exportcert -alias portal -keystore "$target/stub-server.p12" -storepass stubpass \
    -file "$target/stub-server.crt"
  "$keytool" -importcert -noprompt -alias portal -file "$target/stub-server.crt" \
    -keystore "$target/stub-trust.p12" -storetype PKCS12 -storepass stubpass
fi
printf '127.0.0.1 localhost %s\n' "$hosts" > "$target/stub-hosts"
