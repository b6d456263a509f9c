attribute vec3 a_position;

void main()
{
    // The -1..1 plane goes straight into clip space, so it fills the screen whatever the camera does.
    gl_Position = vec4(a_position.xy, 0.0, 1.0);
}
