#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the aars that maven-dependency-plugin listed,
# puts their classes into target/classes, generates R and the resource apk with aapt, and writes
# the config through which Robolectric finds the app.
# Arguments: the build directory and the directory for the generated R sources.
set -e
target=$1
gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars"
mkdir -p "$aars" "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res="-S $base/src/main/res"
pkgs=""
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    dir=$aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 knows ids only as items
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.bribenor.readinggameua
END
